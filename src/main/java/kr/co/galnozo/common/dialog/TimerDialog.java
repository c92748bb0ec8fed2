/*
 * Asks for an hour-and-minute duration, prefilled from the values DataManager last stored, and
 * turns it into an absolute time that far from now. Start saves the entered values back through
 * DataManager.modifySleepTime and hands the computed Date to the OK listener. Stop hands null to
 * the cancel listener, while Cancel and the back key only close the dialog. Listeners are read at
 * click time, so they may be set at any point before the user taps.
 */
package kr.co.galnozo.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;

import kr.co.galnozo.R;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.data.manager.DataManager;

public class TimerDialog
{
	private Dialog mDialog;
    private DefaultEventListener<Date> mOnOkClickListener;
    private DefaultEventListener<Void> mOnCancelClickListener;
	
	public TimerDialog(final Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View view = inflater.inflate(R.layout.timer_dialog_entry, null);
		
		final EditText editSleepHour = view.findViewById(R.id.edit_sleepHour);
		final EditText editSleepMin = view.findViewById(R.id.edit_sleepMin);
			
		// 이전 입력 값 세팅
		int hour = DataManager.getSleepHours();
		int minutes = DataManager.getSleepMinutes();
		
		// String concatenation turns the stored ints into text for the two fields.
		editSleepHour.setText(""+hour);
		editSleepMin.setText(""+minutes);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setView(view);
        builder.setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            	// Each field falls back to 0 on its own when its text is not an integer, including
            	// an empty field. That field is then reset to show the 0 that was used.
            	int hour=0;
            	int min=0;
            	
                try
                {
                    hour = Integer.parseInt(editSleepHour.getText().toString());
                }
                catch (NumberFormatException e)
                {
                	editSleepHour.setText("0");
                }
                
                try
                {
                    min = Integer.parseInt(editSleepMin.getText().toString());
                }
                catch (NumberFormatException e)
                {
                	editSleepMin.setText("0");
                }
                
                // 시간을 변경한다.
                DataManager.modifySleepTime(hour, min);
                
                // Example: at 22:30 with hour 1 and min 45, adding to HOUR_OF_DAY and then MINUTE
                // gives 00:15 on the next day, because Calendar.add rolls the larger fields over.
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.HOUR_OF_DAY, hour);
                cal.add(Calendar.MINUTE, min);
                
                Date sleepTime = cal.getTime();
                
                // 다이얼로그를 닫고 버튼 클릭 이벤트를 발생시킨다.
                mDialog.dismiss();
                
                if(mOnOkClickListener!=null)
                	mOnOkClickListener.onEvent(sleepTime);
            }
        });
        
        builder.setNeutralButton(R.string.stop, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	// Stop passes null because the listener's type argument is Void.
            	mDialog.dismiss();
            	
                if(mOnCancelClickListener!=null)
                	mOnCancelClickListener.onEvent(null);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                // Cancel closes the dialog without invoking either listener.
                dialog.dismiss();
            }
        });

		mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
		
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
        {
            @Override
            public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // 뒤로가기는 다이얼로그만 닫고 취소 이벤트는 발생시키지 않는다.
                if(keyCode==KeyEvent.KEYCODE_BACK && mOnCancelClickListener!=null)
                {
                	dialog.dismiss();
                }
                
                // return true 하면 검색버튼 눌러도 안 눌린다. -_-;
                return false;
            }
        });	
	}
	
	public void setOnOkClickListener(DefaultEventListener<Date> listener)
	{
		mOnOkClickListener = listener;
	}
	
	public void setOnCancelClickListener(DefaultEventListener<Void> listener)
	{
		mOnCancelClickListener = listener;
	}
	
	public void show()
	{
		mDialog.show();
	}
}
