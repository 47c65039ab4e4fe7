/*
 * Renders a weather forecast list as a single list row. getView inflates a layout, initView looks
 * up the current-weather widgets and five day slots into fields, and initData fills them from the
 * WeatherInfo list, repeating entries when the list is short. Each slot gets a month/day label
 * from getPeriodDate and a weekday label from getWeek, and its icon is looked up by drawable name
 * through changeId. parseTemperature turns the temperature strings into high/low pairs, which
 * drawLine hands to a new TemperatureView added to the row's temperature container. The widget
 * fields are shared state rewritten on every getView call, so initView must run before initData.
 */
package com.obdevex.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.R;

import java.util.ArrayList;
import java.util.Calendar;

public class WeatherDataAdpter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Backing list. When it is null the adapter reports no rows; otherwise its first entries, up
	 * to five, feed the one row.
	 */
	private ArrayList<WeatherInfo> mWeatherInfo;
	/**
	 * These widget fields are set by initView from the row built by the latest getView call and
	 * are then written by initData.
	 */
	private ImageView mCurrentIcon, mOneIcon, mTwoIcon, mThreeIcon, mFourIcon, mFiveIcon;
	private TextView mCurrentCity, mCurrentTemp, mCurrentDepict;
	private TextView mOneDate, mOneWeek, mOneDepict, mTwoDate, mTwoWeek, mTwoDepict;
	private TextView mThreeDate, mThreeWeek, mThreeDepict;
	private TextView mFourDate, mFourWeek, mFourDepict;
	private TextView mFiveDate, mFiveWeek, mFiveDepict;
	/**
	 * Entry shown in each of the five day slots, assigned by initData according to list size. The
	 * size-3 branch does not assign the fourth and fifth.
	 */
	private WeatherInfo mOneInfo, mTwoInfo, mThreeInfo, mFourInfo, mFiveInfo;
	private LinearLayout mTemperatureView;
	private Context mContext;
	/**
	 * Width handed to each TemperatureView that drawLine creates.
	 */
	private int mWidth;
	private LinearLayout mSelectedCity;

	public WeatherDataAdpter(ArrayList<WeatherInfo> info, Context context, int width) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWeatherInfo = info;
		mContext = context;
		mWidth = width;
	}
	
	/**
	 * Only swaps the list reference; the row reflects the new list the next time getView runs.
	 */
	public void setData(ArrayList<WeatherInfo> info) {
		mWeatherInfo = info;
	}

	@Override
	public int getCount() {
		// The whole list is drawn inside a single row, so the count is 1 for any non-null list. An
		// empty non-null list still yields one row, and initData sets nothing in it.
		return mWeatherInfo == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a WeatherInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so each call also
		// builds a new chart in a new container. The order matters: initView and the container
		// lookup must come before initData, which writes those widgets and lets drawLine add to
		// the container.
		View view = mLayoutInflater.inflate(R.layout.weather_detail_item_lib,null);
		initView(view);
		mTemperatureView = (LinearLayout) view.findViewById(R.id.temperature_view);
		initData(mWeatherInfo);
		return view;
	}

	private void initView(View convertView) {
		mSelectedCity = (LinearLayout) convertView.findViewById(R.id.linearlayout_city_location);
		// The listener's onClick is empty, so taps on the city area do nothing here.
		mSelectedCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
			}
		});
		
		// Current-weather header widgets, filled from the first list entry.
		mCurrentIcon = (ImageView) convertView.findViewById(R.id.new_weather_icon);
		mCurrentCity = (TextView) convertView.findViewById(R.id.new_city_name);
		mCurrentTemp = (TextView) convertView.findViewById(R.id.new_temperature);
		mCurrentDepict = (TextView) convertView.findViewById(R.id.new_detail_weather);
		
		// Day slots one to five follow the same pattern: date, weekday, icon and description, each
		// under its own id.
		mOneDate = (TextView) convertView.findViewById(R.id.one_date);
		mOneWeek = (TextView) convertView.findViewById(R.id.one_weekday);
	    mOneIcon = (ImageView) convertView.findViewById(R.id.one_weather_icon);
	    mOneDepict = (TextView) convertView.findViewById(R.id.one_weather_name);
 

		mTwoDate = (TextView) convertView.findViewById(R.id.two_date);
		mTwoWeek = (TextView) convertView.findViewById(R.id.two_weekday);
		mTwoIcon = (ImageView) convertView.findViewById(R.id.two_weather_icon);
		mTwoDepict = (TextView) convertView.findViewById(R.id.two_weather_name);

		
		mThreeDate = (TextView) convertView.findViewById(R.id.three_date);
		mThreeWeek = (TextView) convertView.findViewById(R.id.three_weekday);
		mThreeIcon = (ImageView) convertView.findViewById(R.id.three_weather_icon);
		mThreeDepict = (TextView) convertView.findViewById(R.id.three_weather_name);

		mFourDate = (TextView) convertView.findViewById(R.id.four_date);
		mFourWeek = (TextView) convertView.findViewById(R.id.four_weekday);
		mFourIcon = (ImageView) convertView.findViewById(R.id.four_weather_icon);
		mFourDepict = (TextView) convertView.findViewById(R.id.four_weather_name);

		mFiveDate = (TextView) convertView.findViewById(R.id.five_date);
		mFiveWeek = (TextView) convertView.findViewById(R.id.five_weekday);
		mFiveIcon = (ImageView) convertView.findViewById(R.id.five_weather_icon);
		mFiveDepict = (TextView) convertView.findViewById(R.id.five_weather_name);

	}

	private void initData(ArrayList<WeatherInfo> info) {
		// A null list leaves every widget as inflated.
		if (info != null) {
			// The first two size checks are separate ifs, while sizes 3, 4 and 5 or more form one
			// chain. The sizes exclude each other, so at most one branch runs, and size 0 matches
			// none.
			int size = info.size();
			
			// A single entry fills all five slots, so the chart gets five identical temperatures.
			if(size == 1){
				mOneInfo = info.get(0);
				mTwoInfo = info.get(0);
				mThreeInfo = info.get(0);
				mFourInfo = info.get(0);
				mFiveInfo = info.get(0);

			    mCurrentIcon.setImageResource(changeId(mOneInfo.mWeatherImage));
			    
			    String cityName = mOneInfo.mCity;
				// A city string such as "X:Y" is cut at the first colon, leaving "X".
				if(cityName.contains(":")){
					cityName = mOneInfo.mCity.split(":")[0];
				}
				
				mCurrentCity.setText(cityName);
				mCurrentTemp.setText(mOneInfo.mWeatherTempl);
				mCurrentDepict.setText(mOneInfo.mWeatherState.trim());
				// Slot dates are today plus 0 to 4 days, whatever entry the slot shows, so
				// repeated entries still get consecutive dates.
				mOneDate.setText(getPeriodDate(0));
				mOneWeek.setText(getWeek(0));
				mOneIcon.setImageResource(changeId(mOneInfo.mWeatherImage));
		    	mOneDepict.setText(mOneInfo.mWeatherState.trim());				
				mTwoDate.setText(getPeriodDate(1));
				mTwoWeek.setText(getWeek(1));
				mTwoIcon.setImageResource(changeId(mTwoInfo.mWeatherImage));
		    	mTwoDepict.setText(mTwoInfo.mWeatherState.trim());
				mThreeDate.setText(getPeriodDate(2));
				mThreeWeek.setText(getWeek(2));
				mThreeIcon.setImageResource(changeId(mThreeInfo.mWeatherImage));
				mThreeDepict.setText(mThreeInfo.mWeatherState.trim());
			    mFourDate.setText(getPeriodDate(3));
				mFourWeek.setText(getWeek(3));
				mFourIcon.setImageResource(changeId(mFourInfo.mWeatherImage));
				mFourDepict.setText(mFourInfo.mWeatherState.trim());
			    mFiveDate.setText(getPeriodDate(4));
				mFiveWeek.setText(getWeek(4));
				mFiveIcon.setImageResource(changeId(mFiveInfo.mWeatherImage));
				mFiveDepict.setText(mFiveInfo.mWeatherState.trim());
				
				ArrayList<String> temp = new ArrayList<String>();
				temp.add(mOneInfo.mWeatherTempl);
				temp.add(mTwoInfo.mWeatherTempl);
				temp.add(mThreeInfo.mWeatherTempl);
				temp.add(mFourInfo.mWeatherTempl);
				temp.add(mFiveInfo.mWeatherTempl);
				
				// The chart is drawn only when the first entry has a temperature string. Null
				// strings in later entries parse to 0/0.
				if (mOneInfo.mWeatherTempl != null) {
					drawLine(temp);
				}
			}	
	  
			// Two entries are spread over the slots in the order 0, 1, 1, 0, 0.
			if(size == 2){
				mOneInfo = info.get(0);
				mTwoInfo = info.get(1);
				mThreeInfo = info.get(1);
				mFourInfo = info.get(0);
				mFiveInfo = info.get(0);

			    mCurrentIcon.setImageResource(changeId(mOneInfo.mWeatherImage));
			    
			    String cityName = mOneInfo.mCity;
				if(cityName.contains(":")){
					cityName = mOneInfo.mCity.split(":")[0];
				}
				
				mCurrentCity.setText(cityName);
				mCurrentTemp.setText(mOneInfo.mWeatherTempl);
				mCurrentDepict.setText(mOneInfo.mWeatherState.trim());
				mOneDate.setText(getPeriodDate(0));
				mOneWeek.setText(getWeek(0));
				mOneIcon.setImageResource(changeId(mOneInfo.mWeatherImage));
		    	mOneDepict.setText(mOneInfo.mWeatherState.trim());				
				mTwoDate.setText(getPeriodDate(1));
				mTwoWeek.setText(getWeek(1));
				mTwoIcon.setImageResource(changeId(mTwoInfo.mWeatherImage));
		    	mTwoDepict.setText(mTwoInfo.mWeatherState.trim());
				mThreeDate.setText(getPeriodDate(2));
				mThreeWeek.setText(getWeek(2));
				mThreeIcon.setImageResource(changeId(mThreeInfo.mWeatherImage));
				mThreeDepict.setText(mThreeInfo.mWeatherState.trim());
			    mFourDate.setText(getPeriodDate(3));
				mFourWeek.setText(getWeek(3));
				mFourIcon.setImageResource(changeId(mFourInfo.mWeatherImage));
				mFourDepict.setText(mFourInfo.mWeatherState.trim());
			    mFiveDate.setText(getPeriodDate(4));
				mFiveWeek.setText(getWeek(4));
				mFiveIcon.setImageResource(changeId(mFiveInfo.mWeatherImage));
				mFiveDepict.setText(mFiveInfo.mWeatherState.trim());
				
				ArrayList<String> temp = new ArrayList<String>();
				temp.add(mOneInfo.mWeatherTempl);
				temp.add(mTwoInfo.mWeatherTempl);
				temp.add(mThreeInfo.mWeatherTempl);
				temp.add(mFourInfo.mWeatherTempl);
				temp.add(mFiveInfo.mWeatherTempl);
				
				if (mOneInfo.mWeatherTempl != null) {
					drawLine(temp);
				}
			}
			
			// Three entries fill slots one to three, and slots four and five show the third
			// entry's icon and text. Only three temperatures go to drawLine, which mirrors them.
			if (size == 3) {
				mOneInfo = info.get(0);
				mTwoInfo = info.get(1);
				mThreeInfo = info.get(2);
				
			    mCurrentIcon.setImageResource(changeId(mOneInfo.mWeatherImage));
			    
			    String cityName = mOneInfo.mCity;
				if(cityName.contains(":")){
					cityName = mOneInfo.mCity.split(":")[0];
				}
				
				mCurrentCity.setText(cityName);
				mCurrentTemp.setText(mOneInfo.mWeatherTempl);
				mCurrentDepict.setText(mOneInfo.mWeatherState.trim());
				mOneDate.setText(getPeriodDate(0));
				mOneWeek.setText(getWeek(0));
				mOneIcon.setImageResource(changeId(mOneInfo.mWeatherImage));
		    	mOneDepict.setText(mOneInfo.mWeatherState.trim());				
				mTwoDate.setText(getPeriodDate(1));
				mTwoWeek.setText(getWeek(1));
				mTwoIcon.setImageResource(changeId(mTwoInfo.mWeatherImage));
		    	mTwoDepict.setText(mTwoInfo.mWeatherState.trim());
				mThreeDate.setText(getPeriodDate(2));
				mThreeWeek.setText(getWeek(2));
				mThreeIcon.setImageResource(changeId(mThreeInfo.mWeatherImage));
				mThreeDepict.setText(mThreeInfo.mWeatherState.trim());
			    mFourDate.setText(getPeriodDate(3));
				mFourWeek.setText(getWeek(3));
				mFourIcon.setImageResource(changeId(mThreeInfo.mWeatherImage));
				mFourDepict.setText(mThreeInfo.mWeatherState.trim());
			    mFiveDate.setText(getPeriodDate(4));
				mFiveWeek.setText(getWeek(4));
				mFiveIcon.setImageResource(changeId(mThreeInfo.mWeatherImage));
				mFiveDepict.setText(mThreeInfo.mWeatherState.trim());
				
				// A three-element list makes drawLine use its mirrored layout.
				ArrayList<String> temp = new ArrayList<String>();
				temp.add(mOneInfo.mWeatherTempl);
				temp.add(mTwoInfo.mWeatherTempl);
				temp.add(mThreeInfo.mWeatherTempl);
				
				if (mOneInfo.mWeatherTempl != null) {
					drawLine(temp);
				}
			} else if (size == 4) {


				// With four entries, the fifth slot repeats the first.
				mOneInfo = info.get(0);
				mTwoInfo = info.get(1);
				mThreeInfo = info.get(2);
				mFourInfo = info.get(3);
				mFiveInfo = info.get(0);

			    mCurrentIcon.setImageResource(changeId(mOneInfo.mWeatherImage));
			    
			    String cityName = mOneInfo.mCity;
				if(cityName.contains(":")){
					cityName = mOneInfo.mCity.split(":")[0];
				}
				
				mCurrentCity.setText(cityName);
				mCurrentTemp.setText(mOneInfo.mWeatherTempl);
				mCurrentDepict.setText(mOneInfo.mWeatherState.trim());
				mOneDate.setText(getPeriodDate(0));
				mOneWeek.setText(getWeek(0));
				mOneIcon.setImageResource(changeId(mOneInfo.mWeatherImage));
		    	mOneDepict.setText(mOneInfo.mWeatherState.trim());				
				mTwoDate.setText(getPeriodDate(1));
				mTwoWeek.setText(getWeek(1));
				mTwoIcon.setImageResource(changeId(mTwoInfo.mWeatherImage));
		    	mTwoDepict.setText(mTwoInfo.mWeatherState.trim());
				mThreeDate.setText(getPeriodDate(2));
				mThreeWeek.setText(getWeek(2));
				mThreeIcon.setImageResource(changeId(mThreeInfo.mWeatherImage));
				mThreeDepict.setText(mThreeInfo.mWeatherState.trim());
			    mFourDate.setText(getPeriodDate(3));
				mFourWeek.setText(getWeek(3));
				mFourIcon.setImageResource(changeId(mFourInfo.mWeatherImage));
				mFourDepict.setText(mFourInfo.mWeatherState.trim());
			    mFiveDate.setText(getPeriodDate(4));
				mFiveWeek.setText(getWeek(4));
				mFiveIcon.setImageResource(changeId(mFiveInfo.mWeatherImage));
				mFiveDepict.setText(mFiveInfo.mWeatherState.trim());
				
				ArrayList<String> temp = new ArrayList<String>();
				temp.add(mOneInfo.mWeatherTempl);
				temp.add(mTwoInfo.mWeatherTempl);
				temp.add(mThreeInfo.mWeatherTempl);
				temp.add(mFourInfo.mWeatherTempl);
				temp.add(mFiveInfo.mWeatherTempl);
				
				if (mOneInfo.mWeatherTempl != null) {
					drawLine(temp);
				}
							
			} else if (size >= 5) {
				// With five or more entries, the first five are shown in order and the rest are
				// ignored.
				mOneInfo = info.get(0);
				mTwoInfo = info.get(1);
				mThreeInfo = info.get(2);
				mFourInfo = info.get(3);
				mFiveInfo = info.get(4);

			    mCurrentIcon.setImageResource(changeId(mOneInfo.mWeatherImage));
			    
			    String cityName = mOneInfo.mCity;
				if(cityName.contains(":")){
					cityName = mOneInfo.mCity.split(":")[0];
				}
				
				mCurrentCity.setText(cityName);
				mCurrentTemp.setText(mOneInfo.mWeatherTempl);
				mCurrentDepict.setText(mOneInfo.mWeatherState.trim());
				mOneDate.setText(getPeriodDate(0));
				mOneWeek.setText(getWeek(0));
				mOneIcon.setImageResource(changeId(mOneInfo.mWeatherImage));
		    	mOneDepict.setText(mOneInfo.mWeatherState.trim());				
				mTwoDate.setText(getPeriodDate(1));
				mTwoWeek.setText(getWeek(1));
				mTwoIcon.setImageResource(changeId(mTwoInfo.mWeatherImage));
		    	mTwoDepict.setText(mTwoInfo.mWeatherState.trim());
				mThreeDate.setText(getPeriodDate(2));
				mThreeWeek.setText(getWeek(2));
				mThreeIcon.setImageResource(changeId(mThreeInfo.mWeatherImage));
				mThreeDepict.setText(mThreeInfo.mWeatherState.trim());
			    mFourDate.setText(getPeriodDate(3));
				mFourWeek.setText(getWeek(3));
				mFourIcon.setImageResource(changeId(mFourInfo.mWeatherImage));
				mFourDepict.setText(mFourInfo.mWeatherState.trim());
			    mFiveDate.setText(getPeriodDate(4));
				mFiveWeek.setText(getWeek(4));
				mFiveIcon.setImageResource(changeId(mFiveInfo.mWeatherImage));
				mFiveDepict.setText(mFiveInfo.mWeatherState.trim());
				
				ArrayList<String> temp = new ArrayList<String>();
				temp.add(mOneInfo.mWeatherTempl);
				temp.add(mTwoInfo.mWeatherTempl);
				temp.add(mThreeInfo.mWeatherTempl);
				temp.add(mFourInfo.mWeatherTempl);
				temp.add(mFiveInfo.mWeatherTempl);
				
				if (mOneInfo.mWeatherTempl != null) {
					drawLine(temp);
				}
			}
		}
	}

	private int changeId(String fileName) {
		// Looks up a drawable by name in this app's package. getIdentifier returns 0 when no
		// drawable has that name.
		int resID = mContext.getResources().getIdentifier(fileName, "drawable", mContext.getPackageName());
		return resID;
	}

	// Month/day string for the day the given number of days from today
	public String getPeriodDate(int date) {
		// Calendar is lenient by default, so a day past the end of the month rolls into the next
		// month. For example, on Jan 30 an offset of 4 sets day 34, which gives Feb 3 and the
		// string "2/3".
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH) + date;
		c.set(Calendar.DAY_OF_MONTH, day);
		// Calendar months are zero-based, hence the +1.
		int mYear = c.get(Calendar.YEAR), mMonth = c.get(Calendar.MONTH) + 1, mDay = c.get(Calendar.DAY_OF_MONTH);
		String dateFormat = (new StringBuilder().append(mMonth).append("/").append(mDay).toString());
		return dateFormat;
	}

	// To know the weeks
	private String getWeek(int date) {
		String weekName = null;
		// Offset 0 uses its own string rather than a weekday name.
		if (date == 0) {
			weekName = mContext.getString(R.string.weather_zero);
		} else {
			Calendar c = Calendar.getInstance();
			int day = c.get(Calendar.DAY_OF_MONTH) + date;
			c.set(Calendar.DAY_OF_MONTH, day);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Monday through Saturday map to
			// weather_one through weather_six, and Sunday maps to weather_seven.
			int week = c.get(Calendar.DAY_OF_WEEK);
			switch (week) {
			case 1:
				weekName = mContext.getString(R.string.weather_seven);
				break;
			case 2:
				weekName = mContext.getString(R.string.weather_one);
				break;
			case 3:
				weekName = mContext.getString(R.string.weather_two);
				break;
			case 4:
				weekName = mContext.getString(R.string.weather_three);
				break;
			case 5:
				weekName = mContext.getString(R.string.weather_four);
				break;
			case 6:
				weekName = mContext.getString(R.string.weather_five);
				break;
			case 7:
				weekName = mContext.getString(R.string.weather_six);
				break;
			}
		}
		return weekName;
	}

	// Set the position of the high and low temperature height
	private void drawLine(ArrayList<String> list) {
		// Any point not filled below stays at 0.
		int[] tempHigh = new int[5];
		int[] tempLow = new int[5];
		// Three temperatures are mirrored into five points as 1, 2, 3, 2, 1. A list size other
		// than 3 or 5 leaves every point at 0.
		if (list.size() == 3) {
			String oneTemp = list.get(0);
			String twoTemp = list.get(1);
			String threeTemp = list.get(2);
			tempHigh[0] = parseTemperature(oneTemp)[0];
			tempHigh[1] = parseTemperature(twoTemp)[0];
			tempHigh[2] = parseTemperature(threeTemp)[0];
			tempHigh[3] = parseTemperature(twoTemp)[0];
			tempHigh[4] = parseTemperature(oneTemp)[0];
			tempLow[0] = parseTemperature(oneTemp)[1];
			tempLow[1] = parseTemperature(twoTemp)[1];
			tempLow[2] = parseTemperature(threeTemp)[1];
			tempLow[3] = parseTemperature(twoTemp)[1];
			tempLow[4] = parseTemperature(oneTemp)[1];
		} else if (list.size() == 5) {
			String oneTemp = list.get(0);
			String twoTemp = list.get(1);
			String threeTemp = list.get(2);
			String fourTemp = list.get(3);
			String fiveTemp = list.get(4);
			tempHigh[0] = parseTemperature(oneTemp)[0];
			tempHigh[1] = parseTemperature(twoTemp)[0];
			tempHigh[2] = parseTemperature(threeTemp)[0];
			tempHigh[3] = parseTemperature(fourTemp)[0];
			tempHigh[4] = parseTemperature(fiveTemp)[0];
			tempLow[0] = parseTemperature(oneTemp)[1];
			tempLow[1] = parseTemperature(twoTemp)[1];
			tempLow[2] = parseTemperature(threeTemp)[1];
			tempLow[3] = parseTemperature(fourTemp)[1];
			tempLow[4] = parseTemperature(fiveTemp)[1];
		}
		// The chart is appended to the container of the row currently being built.
		TemperatureView view = new TemperatureView(mContext, mWidth, tempHigh, tempLow);
		mTemperatureView.addView(view);
	}

	// Parse the temperature
	private int[] parseTemperature(String temp) {
		// Returns {high, low}, and null, "-℃" or "/℃" give {0, 0}. Integer.parseInt throws
		// NumberFormatException for any field that is not a plain integer, and nothing here
		// catches it.
		int tempHigh = 0;
		int tempLow = 0;
		int[] tempData = new int[2];
		// For the temperature of the position to use the low and high
		// temperature of the average increase 3 and subtracted 3 to deal with
		if (temp == null || temp.equals("-℃") || temp.equals("/℃")) {
		} else {
			// The tilde form is read as high~low without reordering, so "25~18℃" gives {25, 18}.
			if (temp.contains("~")) {
				String[] s = temp.split("~");
				tempHigh = Integer.parseInt(s[0]);
				tempLow = Integer.parseInt(s[1].replace("℃", ""));
				tempData[0] = tempHigh;
				tempData[1] = tempLow;

			} else if (temp.contains("-")) {
				// Dash forms are told apart by field count and by empty fields, where an empty
				// field marks a minus sign. split drops trailing empty strings but keeps leading
				// ones.
				String[] s = temp.split("-");
				if (s.length > 2) {
					if (s.length == 3) {
						if (s[0].equals("")) {
							if (s[1].equals("")) {
								// "--5℃" splits to ["", "", "5℃"] and is read as the single value
								// -5, which becomes low -8 and high -2.
								tempLow = 0 - Integer.parseInt(s[2].replace("℃", "")) - 3;
								tempHigh = 0 - Integer.parseInt(s[2].replace("℃", "")) + 3;

							} else {
								// 解析 -2-3℃
								tempLow = 0 - Integer.parseInt(s[1]);
								tempHigh = Integer.parseInt(s[2].replace("℃", ""));
							}
						} else {
							// When the first field is non-empty, the first two fields are low and
							// high and the third is ignored.
							tempLow = Integer.parseInt(s[0]);
							tempHigh = Integer.parseInt(s[1].replace("℃", ""));
						}
					}
					if (s.length == 4) {
						// "-3--5℃" splits to ["", "3", "", "5℃"], giving -3 and -5, which the
						// ordering step below turns into {-3, -5}.
						tempLow = 0 - Integer.parseInt(s[1].replace("℃", ""));
						tempHigh = 0 - Integer.parseInt(s[3].replace("℃", ""));
					}

					// The larger value goes first, so the result is {high, low} whatever order the
					// text used.
					if (tempHigh > tempLow) {
						tempData[0] = tempHigh;
						tempData[1] = tempLow;
					} else {
						tempData[0] = tempLow;
						tempData[1] = tempHigh;
					}
				} else {
					// Two fields with a non-empty first one are read as "low-high", so "2-3℃"
					// gives {3, 2} after ordering.
					if (!s[0].equals("")) {
						if (s[0].equals("")) {
							tempLow = Integer.parseInt(s[1]);
							tempHigh = Integer.parseInt(s[2].replace("℃", ""));
						} else {
							// 解析 2-3℃
							tempLow = Integer.parseInt(s[0]);
							tempHigh = Integer.parseInt(s[1].replace("℃", ""));
						}
						if (tempHigh > tempLow) {
							tempData[0] = tempHigh;
							tempData[1] = tempLow;
						} else {
							tempData[0] = tempLow;
							tempData[1] = tempHigh;
						}
					} else {
						// "-5℃" splits to ["", "5℃"], so the whole text is taken as one value, -5,
						// which becomes {-2, -8}.
						int high_low = Integer.parseInt(temp.replace("℃", ""));
						tempData[0] = high_low + 3;
						tempData[1] = high_low - 3;
					}
				}
			}

			else if (temp.contains("/")) {
				// "18/25℃" gives low 18 and high 25, which are then ordered to {25, 18}.
				String[] s = temp.split("/");
				tempLow = Integer.parseInt(s[0]);
				tempHigh = Integer.parseInt(s[1].replace("℃", ""));
				tempData[0] = tempHigh;
				tempData[1] = tempLow;
				if (tempHigh > tempLow) {
					tempData[0] = tempHigh;
					tempData[1] = tempLow;
				} else {
					tempData[0] = tempLow;
					tempData[1] = tempHigh;
				}

			}
			else {
				// A single value such as "20℃" becomes {23, 17}.
				int high_low = Integer.parseInt(temp.replace("℃", ""));
				tempData[0] = high_low + 3;
				tempData[1] = high_low - 3;
			}
		}
		return tempData;
	}

}
