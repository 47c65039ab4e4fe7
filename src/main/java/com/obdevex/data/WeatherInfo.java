/*
 * Public-field record of one forecast entry, read directly by WeatherDataAdpter to fill its row.
 */
package com.obdevex.data;

public class WeatherInfo {
	public String mWeatherTempl;
	public String mWeatherState;
	public String mWeatherWeek;
	public String mWeatherWind;
	public String mWeatherUrl;
	public String mWeatherImage;
	public String mCity;
	public String mFlag;
}
