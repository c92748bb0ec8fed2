/*
 * Wraps calls to the Google Play In-app Billing version 3 service. consumePurchase and
 * loadProductDetail each run the remote call in an AsyncTask and hand the result to a listener in
 * onPostExecute, on the UI thread. consumeAllPerchasedData fetches owned in-app purchases on the
 * calling thread, reads each purchase token from its JSON, and passes it to consumePurchase.
 */
package kr.co.galnozo.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.common.DefaultEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingUtil {
	public static void consumePurchase(final IInAppBillingService service, String purchaseToken, final DefaultEventListener<Integer> listener) {
		(new AsyncTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				// If the remote call throws RemoteException, this initial 0 is what the listener
				// receives.
				int response = 0;
				try {
					// The token comes from the execute argument, so params[0] is purchaseToken.
					response = service.consumePurchase(3, RepeatPlayerApplication.packageName, params[0]);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return response;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				listener.onEvent(result);
			}
		}).execute(purchaseToken);
	}
	
	public static void consumeAllPerchasedData(IInAppBillingService service) {
		Bundle consumer = null;
		try {
			// The null continuation token requests only the first page of purchases.
			consumer = service.getPurchases(3, RepeatPlayerApplication.packageName, "inapp", null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		ArrayList<String> purchaseDataList = consumer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		for (int i = 0; i < purchaseDataList.size(); i++) {
			String purchaseData = purchaseDataList.get(i);
			String purchaseToken;
			
			Log.d(RepeatPlayerApplication.packageName, "################################ purchaseData received");
			
			try {
				JSONObject jsonObject = new JSONObject(purchaseData);
				// a missing productId makes the entry count as unparsable
				jsonObject.getString("productId");
				purchaseToken = jsonObject.getString("purchaseToken");
			} catch (JSONException e) {
				e.printStackTrace();
				// An entry that fails to parse is still passed to consumePurchase, with an empty
				// token.
				purchaseToken = "";
			}
			// Results are discarded, and each call starts its own AsyncTask, so consumption can
			// finish after this method returns.
			consumePurchase(service, purchaseToken, new DefaultEventListener<Integer>() {
				@Override
				public void onEvent(Integer value) {}
			});
		}
	}
	
	public static void loadProductDetail(final IInAppBillingService service, ArrayList<String> itemIdList, final DefaultEventListener<ArrayList<String>> listener) {
		(new AsyncTask<ArrayList<String>, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(ArrayList<String>... params) {				
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", params[0]);
				Bundle skuDetails = null;
				try {
					skuDetails = service.getSkuDetails(3, RepeatPlayerApplication.packageName, "inapp", querySkus);
					Log.d(RepeatPlayerApplication.packageName, "################################ skuDetails : " + skuDetails);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return skuDetails;
			}
			
			@Override
			protected void onPostExecute(Bundle result) {
				// A code of 0 means success; any other code is thrown as a RuntimeException on the
				// UI thread.
				int response = result.getInt("RESPONSE_CODE");
				if (response != 0) {
					throw new RuntimeException("Rensponse Error : " + response);
				} else {
					// DETAILS_LIST holds one JSON string per requested SKU.
					ArrayList<String> list = result.getStringArrayList("DETAILS_LIST");
					listener.onEvent(list);
				}
			}
		}).execute(itemIdList);
	}
}
