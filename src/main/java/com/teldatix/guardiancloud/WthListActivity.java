/*
 * Lists the stored weight records for the current `mDid` and lets the user delete them, either one
 * row through the long-press context menu or in bulk through a delete dialog. `onCreate` queries a
 * cursor through `HealthControl`, hands it to the inner `TaskCursorAdapter` to draw the rows, and
 * closes it in `onDestroy`. The fields `mYear`, `mMonth` and `mDay` start as today's date. The
 * date picker writes them, and the delete dialog's OK handler reads them. `userSelectId` carries
 * the choice made in the delete dialog to its OK button, and it is reset each time the dialog is
 * shown.
 */
package com.teldatix.guardiancloud;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.text.DecimalFormat;
import java.util.Calendar;

public class WthListActivity extends BaseActivity{
	
	ListView listView;
	private Cursor mCursor; 
	 private LayoutInflater mFactory;
	 
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		 // The menu info gives the position of the row that was long-pressed, which is used to
		 // fetch that row from the adapter.
		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		 
		 if (item.getItemId() == R.id.list_item_delete) {
	            ListAdapter adapter = listView.getAdapter();
	            Cursor cursor = (Cursor) adapter.getItem(info.position);
	            // Column 0 of the row is passed as the id of the record to delete, so the query
	            // must return the id as its first column.
	            HealthControl.getInstance().deleteById(HealthSettings.BodyWth.CONTENT_URI, cursor.getInt(0));
	            return true;
	     } else {
	            return super.onContextItemSelected(item);
	     }
	}
	 
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		 getMenuInflater().inflate(R.menu.context_menu, menu);
		 // The header is inflated with no parent and then handed to the menu as its header view.
		 View header = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		 
		 ImageView icon = (ImageView) header.findViewById(R.id.header_icon);
		 icon.setImageResource(R.drawable.img_weight);
		 
		 TextView headText =(TextView)header.findViewById(R.id.header_time);
		 if(headText != null){
			 headText.setText(R.string.health_weight_item_txt);
		 }
		 menu.setHeaderView(header);
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        	// Only the date is stored here; the records are deleted later, by the delete dialog's
        	// OK button, using these three fields.
        	mYear=year;     
        	mMonth=monthOfYear;
        	mDay=dayOfMonth;
        	
        }
    };
    
    /**
     * In the delete dialog, 0 means delete all records and 1 means delete by date.
     * `onPrepareDialog` sets it to -1, so OK deletes nothing until a choice is made.
     */
    int userSelectId=0;
	int viewTypeSelectId=0;
	
    private Dialog CreateDelSelectDialog(){

	    String[] strMenuFav =  getResources().getStringArray(R.array.data_delete_item_menu);
 		
 		return new AlertDialog.Builder(this)
 		    .setIcon(R.drawable.img_weight)
 			.setTitle(R.string.action_delete)
 			.setSingleChoiceItems(strMenuFav, -1, new DialogInterface.OnClickListener() {
 				public void onClick(DialogInterface dialog, int whichButton) {
 					
 					userSelectId = whichButton;
 					// Choosing the second item opens the date picker at once, so the date is set
 					// before the user presses OK.
 					if(whichButton==1)
 					   showDialog(DATE_DIALOG_ID);
 				}
 			})
 			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
 				public void onClick(DialogInterface dialog, int whichButton) {
 					if(userSelectId==0){
 						// The `_id>0` condition matches every row, so this removes all weight
 						// records for this `did`.
 						HealthControl.getInstance().deleteData(HealthSettings.BodyWth.CONTENT_URI,"_id>0 and did="+mDid);
 					}else if(userSelectId==1){
 						Util.getDate(mYear,mMonth,mDay);
 						// Start of the chosen date in milliseconds, as returned by `Util.getDate`.
 						long startTime=Util.getDate(mYear,mMonth,mDay).getTime();
 						// Adds one day less one millisecond (86,400,000 − 1), so a start of 0
 						// gives an end of 86,399,999.
 						long endTime=startTime+24*3600*1000-1;
 						// The filter is `datetime<` the end time, so it removes the chosen day and
 						// every earlier record for this `did`, not only that day.
 						HealthControl.getInstance().deleteData(HealthSettings.BodyWth.CONTENT_URI,"datetime<"+endTime+" and did="+mDid);
 					}
 				}
 			})
 			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
 				public void onClick(DialogInterface dialog, int whichButton) {

 					
 				}
 			}).create();
	  }
	 	    
	 static final int DELETE_DIALOG_ID = 0;
	 static final int VIEW_DIALOG_ID = 1;
	 static final int DATE_DIALOG_ID = 2;
	 
	 private int mYear;
	 private int mMonth;
	 private int mDay;
	 
	@Override
	protected Dialog onCreateDialog(int id) {
		// `VIEW_DIALOG_ID` falls through to return null, so no view dialog is built.
		switch (id) {
        case DELETE_DIALOG_ID:
        	return CreateDelSelectDialog();
        	
        case VIEW_DIALOG_ID:

        	break;
        	
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
           
        }
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int id,Dialog dialog) {
		switch (id) {
        case DELETE_DIALOG_ID:
        	// The dialog object is reused between showings, so its old selection is cleared each
        	// time.
        	userSelectId=-1;
        	ListView delList=((AlertDialog)dialog).getListView();
        	delList.clearChoices();
        	delList.invalidateViews();
        	break;
        	
        case VIEW_DIALOG_ID:
        	
        	break;
        	
        // Brings the picker in line with the last date stored, which is today until the user picks
        // one.
        case DATE_DIALOG_ID:
        	
        	((DatePickerDialog)dialog).updateDate(mYear,mMonth,mDay);       	
        	
        	break;
		}
	}
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);

	      final View customNav = initActionbar(R.layout.custom_actionbar_list_layout);
	      TextView customTitleView = (TextView)customNav.findViewById(R.id.custom_actionbar_title);
	      customTitleView.setText(R.string.health_weight_item_txt);

		  //Back
		  ImageView backNav = (ImageView) customNav.findViewById(R.id.custom_actionbar_back);

		  backNav.setOnClickListener(new View.OnClickListener() {

			  @Override

			  public void onClick(View v) {

				  finish();

			  }

		  });

	      TextView btnView = (TextView)customNav.findViewById(R.id.custom_actionbar_menu_1);
	      btnView.setText(R.string.action_view);
	      btnView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				     showDialog(VIEW_DIALOG_ID);				
				}
		  });
	      // The view button is wired up but hidden.
	      btnView.setVisibility(View.GONE);
	      TextView btnDelView = (TextView)customNav.findViewById(R.id.custom_actionbar_menu_2);
	      btnDelView.setText(R.string.action_delete);
	      btnDelView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				  
				  showDialog(DELETE_DIALOG_ID);
				}
		  });
	      
	      ImageView optionMenu3 = (ImageView) customNav.findViewById(R.id.custom_actionbar_menu_3);
			optionMenu3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSyncSelectDialog(WthListActivity.this,8);
				}
			});

          // The inflater must be set before the adapter builds rows and before the context menu
          // builds its header, because both use `mFactory`.
          mFactory = LayoutInflater.from(this);
          
          setContentView(R.layout.healthday_list_layout);
          
          // Only rows whose `did` matches this activity's `mDid` are loaded.
          mCursor = HealthControl.getInstance().getDataByURI("did="+mDid,HealthSettings.BodyWth.CONTENT_URI);
          
          listView =(ListView) findViewById(R.id.health_listview);
          
          listView.setVerticalScrollBarEnabled(true);
          listView.setOnCreateContextMenuListener(this);

          TaskCursorAdapter adapter = new TaskCursorAdapter(this, mCursor);

          listView.setAdapter(adapter);
          
          // Long-pressing a row then calls `onCreateContextMenu` and `onContextItemSelected`.
          registerForContextMenu(listView);
          
          // Today's date becomes the default for the date picker and for a delete by date.
          Calendar mCalendar = Calendar.getInstance();
          mYear = mCalendar.get(Calendar.YEAR);
          mMonth = mCalendar.get(Calendar.MONTH);
          mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

	  }
	  
	@Override
	protected void onResume() {
		  super.onResume();
		  	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The activity owns the cursor, so it closes it here even though the adapter reads from
		// it.
		mCursor.close();
	}
	
	/**
	 * Draws each record row, showing the date and time on the first text line and the weight on
	 * the second.
	 */
	class TaskCursorAdapter extends CursorAdapter {

	    String mDataItem;
	    
		public TaskCursorAdapter(Context context, Cursor c) {
	        super(context, c);
	        
	        Resources res =context.getResources();
	        // A format string with one slot, which receives the weight formatted to one decimal
	        // place.
	        mDataItem = res.getString(R.string.health_weight_date_txt);
	    }

	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
	  
	       	// Columns are looked up by name on every bind, so they do not depend on column order,
	       	// unlike the delete by id.
	       	double value = cursor.getDouble(cursor.getColumnIndex("weight"));
	       	long time = cursor.getLong(cursor.getColumnIndex("datetime"));

	    	ImageView dataItemIcon = (ImageView)view.findViewById(R.id.health_data_item_img);
	        dataItemIcon.setImageResource(R.drawable.img_weight);
	    	
	    	TextView nameTextView = (TextView) view.findViewById(R.id.health_data_item_date);
	    	TextView timeTextView = (TextView) view.findViewById(R.id.health_data_item_data);
	    	
	    	View tag = view.findViewById(R.id.health_data_item_tip);
	        
	    	// `INVISIBLE` hides the tip but keeps its space in the row layout.
	    	tag.setVisibility(View.INVISIBLE);

       	    String timeString = Util.formatDateTime(context, time, "  ");
	        nameTextView.setText(timeString);
	        
	        // "0.0" rounds to one decimal place, so 72.46 shows as 72.5.
	        DecimalFormat df = new DecimalFormat("0.0"); 
	        timeTextView.setText(String.format(mDataItem, df.format(value)));
	    }

	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        // `attachToRoot` is false because the list adds the row to its parent itself.
	        return mFactory.inflate(R.layout.data_listview_item_layout, parent, false);
	    }
	}
}
