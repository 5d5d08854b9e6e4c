package com.calrolin.bdarenaconnector.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaUISettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This dialog will be used to allow the user to choose something from an list of options
 *
 */
public class BDListDialog extends DialogFragment implements SimpleAdapter.ViewBinder, AdapterView.OnItemClickListener
{


	/**
	 * interface that defines an onItemSelected method that must be implemented by its listeners, usually fragment or activities
	 *
	 */
	public interface BDListDialogListener
	{
		public void onItemSelected(String tag, String item);
	}

	/**
	 * Backing rows for the SimpleAdapter; each row holds one option string under the key "item".
	 */
	private ArrayList<HashMap<String, Object>> rows;

	public BDListDialog()
	{
		// empty constructor
	}

	/**
	 * 
	 * @param listener the new parent that will be called when an option is selected. It must implement the interface BDListDialogListener.
	 * @param list - the list of items we want to show
	 * @return
	 */
	public static BDListDialog newInstance(BDListDialogListener listener, ArrayList<String> list)
	{
		// The options go in the arguments Bundle so they survive when the fragment is recreated.
		BDListDialog dialog = new BDListDialog();

		Bundle args = new Bundle();
		args.putStringArrayList("list", list);
		dialog.setArguments(args); 
		// The listener must be a Fragment; any other implementation fails this cast. The request
		// code 1 is not read anywhere in this class.
		dialog.setTargetFragment((Fragment)listener, 1);
		return dialog;
	}


	/**
	 * Create the dialog without a title, with the list of options as content
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{

		// Layout and view ids are looked up by name in the host app's package, so the host app
		// must supply resources with exactly these names.
		int resID = getResources().getIdentifier("bdarenaconnector_list_dialog_fragment_layout", "layout", getActivity().getPackageName()); 
		RelativeLayout rootView = (RelativeLayout)getActivity().getLayoutInflater().inflate(resID, null, false);
		resID = getResources().getIdentifier("listView", "id", getActivity().getPackageName()); 
		ListView list = (ListView)rootView.findViewById(resID);
		
		// A null list, or one never set through newInstance, makes this loop throw.
		List<String> listItems = getArguments().getStringArrayList("list");

		rows = new ArrayList<HashMap<String,Object>>();
		for(int i = 0; i < listItems.size(); i++)
		{
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("item", listItems.get(i));
			rows.add(itemMap);
		}

		String[] keys = new String[]{"item"};
		int[] ids = {getResources().getIdentifier("textView", "id", getActivity().getPackageName())};

		resID = getResources().getIdentifier("bdarenaconnector_listview_item_layout", "layout", getActivity().getPackageName()); 
		// Each row's "item" value is bound to the view whose id is named textView.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), rows, resID, keys, ids);
		adapter.setViewBinder(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A transparent window background lets the layout's own shape show without the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(rootView);
		return dialog;
	}



	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) 
	{

		//changes font of the textviews

		if(view instanceof TextView)
		{
			((TextView) view).setTypeface(BDArenaUISettings.getBoldTypeface());
		}
		else if(view.getId() == getResources().getIdentifier("textView", "id", getActivity().getPackageName()))
		{
			((TextView)view).setText((String)data);

			// True tells SimpleAdapter that this method has already bound the view.
			return true;
		}
		// False lets SimpleAdapter set the text itself after the typeface has been applied.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// Gets the selected string back from the clicked row's map; the dialog's tag is passed
		// along so one listener can tell several dialogs apart.
		String item = (String)((HashMap<String, Object>)parent.getItemAtPosition(position)).get("item");
		((BDListDialogListener)getTargetFragment()).onItemSelected(getTag(), item);
		dismiss();
	}


}
