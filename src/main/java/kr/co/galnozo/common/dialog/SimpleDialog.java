/*
 * Shows a one-message alert dialog with a single OK button. The dialog is built once in the
 * constructor around a plain TextView and reused by each show call. Text and alignment are set per
 * call. The optional listener set through setOnOkClickListener runs after the dialog closes, from
 * the OK button or from the back key.
 */
package kr.co.galnozo.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import kr.co.galnozo.R;
import kr.co.galnozo.utils.Utils;

public class SimpleDialog 
{
	private Context mContext;
	private Dialog mDialog;
	private OnDialogBtnClickListener mListener;
	private TextView mTxtMessage;
	
	public SimpleDialog(Context context)
	{
		// 컨텐츠 세팅
		mContext = context;
		
        int padding = Utils.getPixelFromDp(mContext, 10);      
        int paddingLeft = Utils.getPixelFromDp(mContext, 16);  
				
		mTxtMessage = new TextView(mContext);
        mTxtMessage.setPadding(paddingLeft, padding, padding, padding);
		mTxtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mTxtMessage.setTextColor(Color.BLACK);
		
		// 다이얼로그 세팅
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setView(mTxtMessage);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {                
                // mDialog is assigned by builder.create() in the constructor before any click can
                // happen, so the reference is set when this runs.
                mDialog.dismiss();
                
                if(mListener!=null)
                	mListener.onClick();
            }
        });
	    mDialog = builder.create();
	    mDialog.setCanceledOnTouchOutside(false);
        
	    mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
	    {
            @Override
            public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back dismisses here and reports as an OK click only when a listener exists.
                // Returning false still lets the dialog's default back handling run.
                if(keyCode==KeyEvent.KEYCODE_BACK && mListener!=null)
                {
                	dialog.dismiss();
                	mListener.onClick();
                }
                
	            // return true 하면 검색버튼 눌러도 안 눌린다. -_-;
                return false;
            }
	    });		
	}

	public void setOnOkClickListener(OnDialogBtnClickListener listener)
	{
		mListener = listener;
	}

	public void show(String message, boolean center) 
	{
		mTxtMessage.setText(message);
		
		if(center)
			mTxtMessage.setGravity(Gravity.CENTER);
		else
			mTxtMessage.setGravity(Gravity.LEFT);
			
	    // Any exception thrown while showing is caught and dropped, so callers never see a failure
	    // from show.
	    try
	    {
	    	mDialog.show();
	    }
	    catch (Exception e)
	    {
	    }
	}

	/**
	 * Left-aligned shorthand for show(message, false).
	 */
	public void show(String message) 
	{
		show(message, false);
	}
}
