/*
 * Shows four in-app donation products with their store prices, offers a link to the app's store
 * page, and marks the donations the user already owns. onCreate builds one BillingClient and
 * connects it; when setup finishes, setSkuDetailList fills in prices and stores each
 * ProductDetails as the tag of its row, and setPurchasedList marks owned products. A row click
 * reads that tag to launch the purchase flow, and the result comes back through
 * onPurchasesUpdated, which acknowledges new purchases and closes the screen. Each step shares
 * state through the billingClient field, the row view tags and the purchases field, and UI changes
 * from billing callbacks are posted to the UI thread.
 */
package kr.co.galnozo.subView.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.galnozo.R;
import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.base.BaseActivity;
import kr.co.galnozo.data.manager.DataManager;

/**
 * Implements PurchasesUpdatedListener because onCreate registers this activity as the client's
 * listener, so every launchBillingFlow result arrives in onPurchasesUpdated.
 */
public class SupportActivity extends BaseActivity implements PurchasesUpdatedListener {
    /**
     * Each of the four IDs maps one-to-one to a numbered row: layout_donationNN for the price and
     * click, txt_donatedNN and img_donatedNN for the owned mark.
     */
    private  static final String PRODUCT_ID_SUPPORT_01 ="support_01";
    private  static final String PRODUCT_ID_SUPPORT_02 ="support_02";
    private  static final String PRODUCT_ID_SUPPORT_03 ="support_03";
    private  static final String PRODUCT_ID_SUPPORT_04 ="support_04";

    private int cntConsumeClick = 0;
    /**
     * Visible from onCreate until the billing connection reports setup finished.
     */
    private ProgressBar spinner;

    private BillingClient billingClient;
    /**
     * Replaced wholesale by each queryPurchasesAsync response and read on the UI thread to mark
     * owned rows and to choose whether txtDonationMsg is shown.
     */
    private List<Purchase> purchases = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-queries owned purchases each time the screen returns to the foreground, so the marks
        // match the store's current state.
        setPurchasedList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation lock depends on a resource flag, so it applies only to configurations
        // where portrait_only is true.
        if (getResources().getBoolean(R.bool.portrait_only)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        RepeatPlayerApplication.sendScreenName("응원하기");
        // The theme is set before setContentView so the layout inflates with the chosen theme.
        setTheme(DataManager.getTheme());
        setContentView(R.layout.activity_support);


        // set back button event
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        /*
         * 구글 스토어에 평가 창 띄우기
         */
        findViewById(R.id.layout_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatPlayerApplication.sendEvent("SUPPORT", "SUPPORT_MARKET", "-");

                Intent i = new Intent(Intent.ACTION_VIEW);
                // The market scheme asks the Play Store app to open this package's details page.
                i.setData(Uri.parse("market://details?id=kr.co.galnozo"));
                startActivity(i);
            }
        });


        /*
         * 결제하기 작업 준비
         */
        findViewById(R.id.layout_donation01).setOnClickListener(onDonationClickListener);
        // All four rows share one listener, which tells them apart by view id.
        findViewById(R.id.layout_donation02).setOnClickListener(onDonationClickListener);
        findViewById(R.id.layout_donation03).setOnClickListener(onDonationClickListener);
        findViewById(R.id.layout_donation04).setOnClickListener(onDonationClickListener);


        spinner = findViewById(R.id.progressBar1);
        // Stays visible while the connection to the store is being set up.
        spinner.setVisibility(View.VISIBLE);


        // Every owned mark and the message start hidden; setPurchasedList decides which to show
        // once purchases are known.
        findViewById(R.id.txtDonationMsg).setVisibility(View.GONE);
        findViewById(R.id.txt_donated01).setVisibility(View.GONE);
        findViewById(R.id.txt_donated02).setVisibility(View.GONE);
        findViewById(R.id.txt_donated03).setVisibility(View.GONE);
        findViewById(R.id.txt_donated04).setVisibility(View.GONE);

        // 클라이언트 객체 생성
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

        // 클라이언트와 앱 스토어 간의 연결을 설정
        billingClient.startConnection(new BillingClientStateListener(){
            @Override
            public void onBillingServiceDisconnected() {
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) { // 앱 스토어와 연결이 된 이후에 수행 할 작업 설정

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is hidden through runOnUiThread so the change runs on the UI
                        // thread whichever thread delivers the setup callback.
                        spinner.setVisibility(View.GONE);
                    }
                });


                // 1. 현재 인앱상품에 등록된 상품들의 정보를 받아보고, 가격 등을 화면에 반영한다.
                setSkuDetailList();

                // 2. 이미 구매한 항목에 대해서는 구매 완료 표시를 함.
                setPurchasedList();
            }
        });


        findViewById(R.id.layout_consume).setVisibility(View.GONE); // -> consume 버튼
        findViewById(R.id.layout_consume).setVisibility(View.GONE); // -> consume 버튼
    }




    /*
     * 결제하기 작업
     */
    /*
     * 상품 ID 리스트로부터 QueryProductDetailsParams.Product 리스트 생성
     */
    private ArrayList<QueryProductDetailsParams.Product> createProductList(List<String> productIds) {
        // Builds one Product per ID in the same order, each typed INAPP; an empty ID list yields
        // an empty product list.
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }
        return productList;
    }


    /*
     * 등록해둔 상품 ID 리스트로 Play Store에 등록된 인앱상품들의 상세정보를 받아와 화면에 반영
     */
    private void setSkuDetailList() {

        // Asks for all four IDs at once, so a single response covers every row.
        ArrayList<QueryProductDetailsParams.Product> productList = createProductList(Arrays.asList(PRODUCT_ID_SUPPORT_01, PRODUCT_ID_SUPPORT_02, PRODUCT_ID_SUPPORT_03, PRODUCT_ID_SUPPORT_04));
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        System.out.println(productDetailsList);

                        // A failed query or an empty result only logs. No row gets a tag then, so
                        // donation clicks do nothing until a later query succeeds.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.d( RepeatPlayerApplication.packageName, "(인앱) 상품 정보를 가지고 오던 중 오류가 발생했습니다.\n오류코드: "+billingResult.getResponseCode());

                        } else if (productDetailsList == null || productDetailsList.size() == 0) {
                            Log.d( RepeatPlayerApplication.packageName, "(인앱) 상품 정보가 존재하지 않습니다.");

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For each returned product, the matching row gets the
                                    // formatted price, a visible price prefix and the
                                    // ProductDetails as its tag. A product the store omits keeps
                                    // its row untagged, so clicking that row returns early.
                                    for (int i = 0 ; i < productDetailsList.size() ; i ++){
                                        ProductDetails skuDetails = productDetailsList.get(i);
                                        // One-time offer details are read because every queried
                                        // product was typed INAPP.
                                        String price = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                        Log.d(RepeatPlayerApplication.packageName, skuDetails.getProductId() + ": " + skuDetails.getTitle() + ", " + price);

                                        if ( skuDetails.getProductId().equals(PRODUCT_ID_SUPPORT_01) ){
                                            ((TextView)findViewById(R.id.txt_donation01)).setText( price );
                                            findViewById(R.id.txt_donation01_prefix).setVisibility(View.VISIBLE);
                                            findViewById(R.id.layout_donation01).setTag(skuDetails);

                                        } else if ( skuDetails.getProductId().equals(PRODUCT_ID_SUPPORT_02) ) {
                                            ((TextView)findViewById(R.id.txt_donation02)).setText( price );
                                            findViewById(R.id.txt_donation02_prefix).setVisibility(View.VISIBLE);
                                            findViewById(R.id.layout_donation02).setTag(skuDetails);

                                        } else if ( skuDetails.getProductId().equals(PRODUCT_ID_SUPPORT_03) ) {
                                            ((TextView)findViewById(R.id.txt_donation03)).setText( price );
                                            findViewById(R.id.txt_donation03_prefix).setVisibility(View.VISIBLE);
                                            findViewById(R.id.layout_donation03).setTag(skuDetails);

                                        } else if ( skuDetails.getProductId().equals(PRODUCT_ID_SUPPORT_04) ) {
                                            ((TextView)findViewById(R.id.txt_donation04)).setText( price );
                                            findViewById(R.id.txt_donation04_prefix).setVisibility(View.VISIBLE);
                                            findViewById(R.id.layout_donation04).setTag(skuDetails);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
        );


    }


    /*
     * 클릭 - launch Billing Flow 작업
     */
    private View.OnClickListener onDonationClickListener = v -> {
        // Resolves which product the clicked row stands for; it is used for the analytics event,
        // while the purchase itself uses the tagged ProductDetails.
        String productID = "";
        switch (v.getId()){
            case R.id.layout_donation01:
                productID = PRODUCT_ID_SUPPORT_01;
                break;
            case R.id.layout_donation02:
                productID = PRODUCT_ID_SUPPORT_02;
                break;
            case R.id.layout_donation03:
                productID = PRODUCT_ID_SUPPORT_03;
                break;
            case R.id.layout_donation04:
                productID = PRODUCT_ID_SUPPORT_04;
                break;
            default:
                // Unreachable for the four rows registered in onCreate, since each id has its own
                // case.
                throw new RuntimeException();
        }
        RepeatPlayerApplication.sendEvent("SUPPORT", "DONATION_CLICK", productID);


        // 어떤 sku를 클릭해서 launchBillingFlow라는 함수를 호출했느냐에 따라서 서로 다른 sku가 billingparam 매개변수로 들어가게 됨 (view.setTag로 넣었었음, setSkuDetails의 리스너에서)
        ProductDetails productDetails = (ProductDetails) v.getTag();
        // 상품 정보를 아직 받아오지 못한 경우
        if (productDetails == null) return;
        // Wraps the tagged ProductDetails; the flow gets a one-element list, so each purchase
        // started here covers exactly one product.
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();

        // prepare billing flow params
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Arrays.asList(productDetailsParams)).build();


        // launch our billing flow UI
        // 특정 sku에 대한 결제를 진행하고 결과값을 PurchasesUpdatedListener로 받아오기 위해, sku정보를 포함한 productDetailsParam을 만들어서 billingFlowParams에 삽입한 이후에 launchBillingFlow라는 함수로 결제를 요청한다.
        billingClient.launchBillingFlow(this, billingFlowParams);
    };


    /*
     * 이미 구매한 상품 리스트를 받아와 구매 완료 표시
     */
    private void setPurchasedList() {

        // Asks for owned INAPP purchases. Nothing in this class consumes a purchase, so a bought
        // donation stays owned and stays marked on every later query.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                    new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                            // Stored on the activity so the UI-thread runnable below reads the
                            // same list.
                            SupportActivity.this.purchases = purchases;



                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (Purchase purchase : SupportActivity.this.purchases ){
                                        System.out.println(purchase);
                                        // Each purchase started here holds a single product, so
                                        // its first product ID identifies the row to mark.
                                        String productId = purchase.getProducts().get(0);

                                        if ( productId.equals(PRODUCT_ID_SUPPORT_01) ){
                                            // Marking a row shows the donated text and hides its
                                            // image.
                                            findViewById(R.id.txt_donated01).setVisibility(View.VISIBLE);
                                            findViewById(R.id.img_donated01).setVisibility(View.GONE);

                                        } else if ( productId.equals(PRODUCT_ID_SUPPORT_02) ) {
                                            findViewById(R.id.txt_donated02).setVisibility(View.VISIBLE);
                                            findViewById(R.id.img_donated02).setVisibility(View.GONE);

                                        } else if ( productId.equals(PRODUCT_ID_SUPPORT_03) ) {
                                            findViewById(R.id.txt_donated03).setVisibility(View.VISIBLE);
                                            findViewById(R.id.img_donated03).setVisibility(View.GONE);

                                        } else if ( productId.equals(PRODUCT_ID_SUPPORT_04) ) {
                                            findViewById(R.id.txt_donated04).setVisibility(View.VISIBLE);
                                            findViewById(R.id.img_donated04).setVisibility(View.GONE);
                                        }
                                    }


                                    // With any owned purchase the message stays hidden; with zero
                                    // purchases it is shown. For example, two owned donations give
                                    // size 2 and GONE, and none give size 0 and VISIBLE.
                                    if ( SupportActivity.this.purchases.size() > 0 )
                                        findViewById(R.id.txtDonationMsg).setVisibility(View.GONE);
                                        else findViewById(R.id.txtDonationMsg).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
        );
    }

    /*
     * confirming Purchases
     */
    void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases are acknowledged; PENDING ones, which enablePendingPurchases
        // allows, are skipped. Play Billing refunds purchases that are not acknowledged within
        // three days.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Already acknowledged purchases are skipped, so calling this again for the same
            // purchase sends no second request.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Acknowledging runs asynchronously and the callback only writes a log line, so it
                // may complete after the activity has finished.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> {
                    Log.i(RepeatPlayerApplication.packageName, "##########################");
                });
            }
        }
    }

    /*
     * 결제 후 결과값
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only OK is handled. User cancellation and every error code fall to default and leave the
        // screen open with no change.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with a null list returns without finishing the activity.
                if (purchases == null) return;

                for ( Purchase purchase : purchases ) {
                    handlePurchase(purchase);
                }

                // After every purchase has been handed to handlePurchase, the screen reports
                // RESULT_OK and closes without waiting for the acknowledgements. The owned marks
                // are redrawn the next time this screen is opened.
                setResult(RESULT_OK);
                finish();

                break;
            default:
                break;
        }
    }

}
