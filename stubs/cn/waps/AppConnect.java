package cn.waps;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the offers/feedback ad service, which is not part of this project: each call only
 * tells the user briefly that the service is not here.
 */
public class AppConnect {
	private static AppConnect instance;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void showFeedback(Context context) {
		Toast.makeText(context, "反馈服务不在此版本中", Toast.LENGTH_SHORT).show();
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "应用推荐服务不在此版本中", Toast.LENGTH_SHORT).show();
	}
}
