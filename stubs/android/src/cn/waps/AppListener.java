package cn.waps;

/**
 * Stand-in for the waps ad SDK's listener (see AppConnect): told when there is no pop-up ad,
 * which with the stand-in is always.
 */
public class AppListener {
	public void onPopNoData() {
	}
}
