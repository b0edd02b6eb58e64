/*
 * Binds the flag and title views of each newspaper row from a cursor, leaving every other view to
 * the adapter. Flags follow the same rules as in the favorites list. The state subtitle only
 * appears when the selected state filter is the all-states or top-states string. The filter and
 * the showFlags preference are fixed when the binder is built.
 */
package se.welriro;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.SimpleCursorAdapter.ViewBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.welriro.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import se.welriro.handler.PreferenceHandler;

public class NewspaperViewBinder implements ViewBinder {
	private Context mContext;
	private List mUSStateNames;
	private List mUSStateValues;
	private String mStateSelected;
	private boolean mShowFlags;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, 0);
	
  public NewspaperViewBinder(Context context, List usStateNames, List usStateValues, String stateSelected) {
  	mContext = context;
  	mUSStateNames = usStateNames;
  	mUSStateValues = usStateValues;
  	mStateSelected = stateSelected;
  	mShowFlags = PreferenceHandler.showFlags(null, mContext);
  }

	/**
	 * Returns true only for the flag and one-row title views; false lets the adapter bind any
	 * other view itself.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex)
	{
		boolean bind = false;
		
		if (view.getId() == R.id.flag)
		{
			ImageView flag = (ImageView) view;
			if(((NewspaperApplication) mContext.getApplicationContext()).isWorldNewspaperVersion() && mShowFlags)
			{
				int index = cursor.getColumnIndex("country");
				String imageName = cursor.getString(index);
				// A missing drawable gives 0 and falls back to flag_empty.
				int resId = mContext.getResources().getIdentifier("flag_" + imageName.toLowerCase(Locale.ENGLISH), "drawable", mContext.getPackageName());
				if (resId > 0)
				{
					flag.setImageResource(resId);
				}
				else
				{
					flag.setImageResource(R.drawable.flag_empty);
				}
			}
			else
			{
				// Collapses the flag and clears any image left from a recycled row.
				flag.setLayoutParams(mLayoutParams);
				flag.setImageResource(0);
			}
			bind = true;
		}
		else if (view.getId() == R.id.title_one_row)
		{
			TextView title1Row = (TextView) view;
			
			// The title's direct parent must be a RelativeLayout that holds title_two_rows and
			// subtitle.
			RelativeLayout rl = (RelativeLayout) view.getParent();

			TextView title2Rows = (TextView) rl.findViewById(R.id.title_two_rows);

			TextView subtitle = (TextView) rl.findViewById(R.id.subtitle);

			int index = cursor.getColumnIndex("name");
			String title = cursor.getString(index);
			index = cursor.getColumnIndex("state");
			String states = cursor.getString(index);
			// Under a single-state filter every row lists the same state, so the subtitle is left
			// out and the title stays on one row.
			if(states != null && states.length() > 0 && mStateSelected != null &&
				(mStateSelected.equals(mContext.getString(R.string.states_all)) ||
				mStateSelected.equals(mContext.getString(R.string.states_top)) ))
			{
				// "NY , CA" splits into "NY" and "CA"; only two-letter tokens are kept.
				List<String> statesTemp = Arrays.asList(states.split("\\s*,\\s*"));
				String stateName = "";
				boolean first = true;
				for (String tmp : statesTemp)
				{
					// Only two-letter state codes are listed
					if(tmp.length() == 2)
					{
						// The names and values lists must be parallel: a code at index i becomes
						// the name at index i, and an unknown code is shown as it is.
						int stateIndex = mUSStateValues.indexOf(tmp);
						if(stateIndex != -1)
						{
							tmp = (String) mUSStateNames.get(stateIndex);
						}
						if(first)
						{
							stateName += tmp;
							first = false;
						}
						else
						{
							stateName += ", " + tmp;
						}
					}
				}
				// Stays empty when no token had two letters.
				if(stateName.length() > 0)
				{
					// Title and state list on two rows
					title1Row.setText("");
					title2Rows.setText(title);
					subtitle.setText(stateName);
				}
				else
				{
					title1Row.setText(title);
					title2Rows.setText("");
					subtitle.setText("");
				}
			}
			else
			{
				title1Row.setText(title);
				title2Rows.setText("");
				subtitle.setText("");
			}			
			bind = true;
		}
		return bind;
	}	
}
