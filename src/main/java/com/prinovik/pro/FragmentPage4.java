/*
 * Shows today's and this month's traffic totals for two connection types, read from a database,
 * and draws a pie of used traffic against a total the user enters. onCreateView binds the views
 * and loads the stored total into sum, opens the DatabaseAdapter, and then getDbData fills the
 * four labels and draws the first chart. Six seconds later runnable starts a cycle that repeats
 * every three seconds, reading the same totals again and redrawing the chart while flag is 0.
 * Editing the total field changes sum and saves it, so the next redraw uses it; onDestroyView ends
 * the cycle and closes the database.
 */
package com.prinovik.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinovik.util.DatabaseAdapter;
import com.prinovik.util.DrawAcharPic;
import com.prinovik.util.Parameter;
import com.prinovik.util.TrafficMonitoring;

import java.math.BigDecimal;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class FragmentPage4 extends Fragment implements TextWatcher {
	private FrameLayout routeFrameLayout;// 图表容器
	GraphicalView graphicalView;// 饼图
	/**
	 * Opened in openDb and closed in onDestroyView; getDbData and the runnable both query it, so
	 * it must be open before either runs.
	 */
	DatabaseAdapter dbAdapter;
	Calendar currentCa;
	int count = 0;
	private TextView todayWifi;
	private TextView todayGprs;
	private TextView monthWifi;
	private TextView monthGprs;
	long old_totalRx = 0;
	long old_totalTx = 0;
	long totalRx = 0;
	long totalTx = 0;
	/**
	 * Formatted totals from TrafficMonitoring.convertTraffic, "0" until the first read;
	 * month3GTraffic is also parsed back into a number for the limit check.
	 */
	String month3GTraffic = "0";
	String day3GTraffic = "0";
	String dayWIFITraffic = "0";
	String monthWIFITraffic = "0";
	private DrawAcharPic drawAcharPic;
	// 总流量与已使用流量
	public double sum = 0;
	/**
	 * Set from convertTrafficFlow(mg) on every read and compared with sum to size the pie's two
	 * slices.
	 */
	public double used = 0;
	private EditText warmingflow;
	/**
	 * While 0 the runnable redraws the chart; onDestroy sets it to 1.
	 */
	private int flag = 0;
	/**
	 * FragmentPage5 sets this to true when its switch is turned on; initView reloads it from the
	 * "liuliang" preference each time the view is built.
	 */
	public static boolean liuliangState = false;// 流量提醒开关状态
	/*****流量相关*****/
	private long mg;//累计3G流量
	private long dg;//当日3G流量
	private long dw;//当日wifi流量
	private long mw;//累计wifi流量
	
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * the fragment, and runnable runs there.
	 */
	private Handler handler =new Handler();
	private Runnable runnable = new Runnable(){

		@Override
		public void run() {
			// postDelayed comes after update, so the next run is scheduled only once update
			// returns normally; the cycle goes on until onDestroyView removes the callback.
			update();
            handler.postDelayed(this, 3000);
            old_totalRx =TrafficStats.getTotalRxBytes();
            old_totalTx =TrafficStats.getTotalTxBytes();
		}
		
		// Repeats getDbData's reads on each tick, then clears the frame and draws a new chart.
		void update(){
			currentCa = Calendar.getInstance();
			int realyear = currentCa.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so the +1 turns March from 2 into 3 for the database
			// queries.
			int realmonth = (currentCa.get(Calendar.MONTH)) + 1;
			int realday = currentCa.get(Calendar.DAY_OF_MONTH);
			// The last argument is 1 for the values shown in the GPRS labels and 0 for the Wi-Fi
			// labels, in both calculate and calculateForMonth.
			mg = dbAdapter.calculateForMonth(realyear,
					realmonth, 1);
			month3GTraffic = TrafficMonitoring.convertTraffic(mg);
			Log.v("month3GTraffic", month3GTraffic);
			monthGprs.setText(month3GTraffic);
			dg = dbAdapter.calculate(realyear,
					realmonth, realday, 1);
			day3GTraffic = TrafficMonitoring.convertTraffic(dg);
			todayGprs.setText(day3GTraffic);
			dw = dbAdapter.calculate(realyear,
					realmonth, realday, 0);
			dayWIFITraffic = TrafficMonitoring.convertTraffic(dw);
			todayWifi.setText(dayWIFITraffic);
			Log.v("dayWIFITraffic", dayWIFITraffic);
			mw = dbAdapter.calculateForMonth(realyear, realmonth, 0);
			monthWIFITraffic = TrafficMonitoring.convertTraffic(mw);
			monthWifi.setText(monthWIFITraffic);
			/****************验证提醒提醒****************/
			try {
				// A non-numeric limit or traffic string throws inside this try and goes to the
				// catch, and the traffic read and chart redraw below still run.
				Parameter par=new Parameter(getActivity());
				String mLimit = par.getParameter("mLimit");
				if(mLimit.equals("")){
					mLimit="30";
				}
				Parameter isWarn=new Parameter(getActivity());
				String warn = isWarn.getParameter("mWarn");
				double iLimit;
				double draw;
				if (mLimit.equals("")) {
					iLimit = 30;
				} else {
					iLimit = Double.valueOf(mLimit);
				}
				// The number before the unit is parsed; with a limit of 30, a value of "500KB"
				// gives (30000 - 500) / 1000 = 29.5 and "12.5MB" gives 30 - 12.5 = 17.5.
				if (month3GTraffic.contains("KB")) {
					double temp = Double.valueOf(month3GTraffic.split("KB")[0]);
					draw = new BigDecimal(iLimit * 1000 - temp).divide(
							new BigDecimal(1000), 2,
							BigDecimal.ROUND_UP).doubleValue();
				} else if (month3GTraffic.contains("MB")) {
					double temp = Double.valueOf(month3GTraffic.split("MB")[0]);
					draw = iLimit - temp;
				} else {
					double temp = Double.valueOf(month3GTraffic.split("GB")[0]);
					draw = new BigDecimal(iLimit * 1000 - temp).doubleValue();
				}
				// Divides the remainder by the limit, rounding away from zero to two places, so
				// 17.5 / 30 = 0.5833 becomes 0.59.
				double useless = new BigDecimal(draw).divide(
						new BigDecimal(iLimit), 2,
						BigDecimal.ROUND_UP).doubleValue();
				if (!warn.equals("") && Integer.parseInt(warn) != 0) {
					int i = Integer.parseInt(warn);
					}
				}
			catch (Exception e) {
				System.out.println(" ");
			}
			// 流量信息显示
			totalRx = TrafficStats.getTotalRxBytes();
			// TrafficStats returns device-wide byte counts since boot; each delta is taken against
			// the previous snapshot, and the snapshot then moves to the current count.
			totalTx = TrafficStats.getTotalTxBytes();
			long total = (totalRx - old_totalRx);
			old_totalRx = totalRx;
			total = totalTx - (old_totalTx);
			old_totalTx = totalTx;
			// Removes the previous GraphicalView so each tick shows one chart instead of stacking
			// a new one on top.
			routeFrameLayout.removeAllViews();
			if (flag ==0) {
				// The used amount is the first slice; the second slice is the limit minus it.
				used = TrafficMonitoring.convertTrafficFlow(mg);
				// With sum 100 and used 37.456 the remainder is 62.544, which rounds half-up to
				// 62.54; used 120 gives -20, which becomes 0 below.
				BigDecimal bd = new BigDecimal(sum
						- used);
				// Usage beyond the limit leaves no remainder rather than a negative slice.
				double temp = Math.max(0, bd
						.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue());
				// 设置数据值
				double[] values = new double[] { used, temp };
				// The same two colours as in getDbData, written in hex; the first paints the used
				// slice and the second the remainder.
				int[] colors = new int[] {
						Color.rgb(0xfe, 0x4c, 0x40),
						Color.rgb(0x63, 0x42, 0xcc) };
				DefaultRenderer renderer = buildCategoryRenderer(colors);
				CategorySeries dataset = buildCategoryDataset(
						"测试饼图", values);
				graphicalView = ChartFactory.getPieChartView(
						getActivity(), dataset, renderer);
				routeFrameLayout.addView(graphicalView);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		drawAcharPic = new DrawAcharPic(getActivity());
		View view = inflater.inflate(R.layout.fragment_4, null);
		// initView runs first to bind the views and set sum, and openDb comes before getDbData,
		// which queries dbAdapter and writes to those views.
		initView(view);
		openDb();
		getDbData();
		// The first refresh comes six seconds after the view is built; runnable then posts itself
		// again every three seconds.
		handler.postDelayed(runnable, 6000);
		return view;
	}

	/**
	 * Does the same reads and limit check as the runnable's update, but draws into the newly
	 * inflated frame without clearing it and without checking flag.
	 */
	private void getDbData() {
		currentCa = Calendar.getInstance();
		int realyear = currentCa.get(Calendar.YEAR);
		int realmonth = (currentCa.get(Calendar.MONTH)) + 1;
		int realday = currentCa.get(Calendar.DAY_OF_MONTH);
		Parameter par=new Parameter( getActivity());
		String mLimit = par.getParameter("mLimit");
		if(mLimit.equals("")){
			mLimit="30";
		}
		mg = dbAdapter.calculateForMonth(realyear,
				realmonth, 1);
		month3GTraffic = TrafficMonitoring.convertTraffic(mg);
		Log.v("month3GTraffic", month3GTraffic);
		monthGprs.setText(month3GTraffic);
		dg = dbAdapter.calculate(realyear,
				realmonth, realday, 1);
		day3GTraffic = TrafficMonitoring.convertTraffic(dg);
		todayGprs.setText(day3GTraffic);
		dw = dbAdapter.calculate(realyear,
				realmonth, realday, 0);
		dayWIFITraffic = TrafficMonitoring.convertTraffic(dw);
		todayWifi.setText(dayWIFITraffic);
		Log.v("dayWIFITraffic", dayWIFITraffic);
		mw = dbAdapter.calculateForMonth(realyear, realmonth, 0);
		monthWIFITraffic = TrafficMonitoring.convertTraffic(mw);
		monthWifi.setText(monthWIFITraffic);
		/****************验证提醒提醒****************/
		Parameter isWarn=new Parameter( getActivity());
		String warn = isWarn.getParameter("mWarn");
		try {
			double iLimit;
			double draw;
			if (mLimit.equals("")) {
				iLimit = 30;
			} else {
				iLimit = Double.valueOf(mLimit);
			}
			if (month3GTraffic.contains("KB")) {
				double temp = Double.valueOf(month3GTraffic.split("KB")[0]);
				draw = new BigDecimal(iLimit * 1000 - temp).divide(
						new BigDecimal(1000), 2,
						BigDecimal.ROUND_UP).doubleValue();
			} else if (month3GTraffic.contains("MB")) {
				double temp = Double.valueOf(month3GTraffic.split("MB")[0]);
				draw = iLimit - temp;
			} else {
				double temp = Double.valueOf(month3GTraffic.split("GB")[0]);
				draw = new BigDecimal(iLimit * 1000 - temp).doubleValue();
			}
			double useless = new BigDecimal(draw).divide(
					new BigDecimal(iLimit), 2,
					BigDecimal.ROUND_UP).doubleValue();
			if (!warn.equals("") && Integer.parseInt(warn) != 0) {
				int i = Integer.parseInt(warn);
			}
		} catch (Exception e) {
			System.out.println(" ");
		}
		used = TrafficMonitoring.convertTrafficFlow(mg);
		BigDecimal bd = new BigDecimal(sum
				- used);
		double temp = Math.max(0, bd
				.setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue());
		// 设置数据值
		double[] values = new double[] { used, temp };
		int[] colors = new int[] {
				Color.rgb(254, 76, 64),
				Color.rgb(99, 66, 204) };
		DefaultRenderer renderer = buildCategoryRenderer(colors);
		CategorySeries dataset = buildCategoryDataset(
				"测试饼图", values);
		graphicalView = ChartFactory.getPieChartView(
				getActivity(), dataset, renderer);
		routeFrameLayout.addView(graphicalView);
	}

	private void openDb() {
		dbAdapter = new DatabaseAdapter(getActivity());
		dbAdapter.open();
	}

	public void initView(View view) {
		// The total shown in the field and held in sum comes from the "warmingliu" preference, 100
		// when unset; afterTextChanged writes back a number string such as "250.0", which
		// parseDouble reads.
		SharedPreferences sharedPreferences=getActivity().getSharedPreferences("warmingliu", Context.MODE_PRIVATE);
		warmingflow = (EditText) view.findViewById(R.id.warmingflow);
		warmingflow.setText(sharedPreferences.getString("warmingliu", "100"));
		sum=Double.parseDouble(sharedPreferences.getString("warmingliu", "100"));
		routeFrameLayout = (FrameLayout) view.findViewById(R.id.routeFrame);
		// 当天流量
		todayGprs = (TextView) view.findViewById(R.id.todayGPRS);
		todayWifi = (TextView) view.findViewById(R.id.todayWifi);
		// 本月流量
		monthGprs = (TextView) view.findViewById(R.id.monthGprs);
		monthWifi = (TextView) view.findViewById(R.id.monthWifi);
		// The listener is attached after setText, so loading the stored value does not trigger a
		// save.
		warmingflow.addTextChangedListener(this);
		SharedPreferences liuliangPreferences = getActivity().getSharedPreferences("liuliang", 0);
		liuliangState = liuliangPreferences.getBoolean("liuliang", false);
	}

	/**
	 * 生成饼图的数据集
	 * 
	 * @param title
	 * @param values
	 * @return
	 */

	protected CategorySeries buildCategoryDataset(String title, double[] values) {
		// Slice order follows values: index 0 is the used amount and index 1 the remainder, so
		// values needs at least two entries.
		CategorySeries series = new CategorySeries(title);
		series.add("已使用流量", values[0]);
		series.add("剩余流量", values[1]);
		return series;
	}

	/**
	 * 获取图表的DefaultRenderer
	 * 
	 * @param colors
	 * @return
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		// 建一个渲染器对象
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setShowLegend(false);
		renderer.setLegendTextSize(30);// 图例文字大小30
		renderer.setZoomEnabled(true);// 设置支持放大
		renderer.setChartTitleTextSize(30);// 图标题的字体大小
		renderer.setLabelsTextSize(30);// 标签和轴标题的字体大小
		renderer.setLabelsColor(Color.BLACK);// 标签字体的颜色
		renderer.setPanEnabled(true);
		renderer.setDisplayValues(true);// 显示具体值
		renderer.setClickEnabled(true); // 允许点击
		renderer.setMargins(new int[] { 20, 30, 15, 0 });// 设置图表的外边框(上/左/下/右)
		renderer.setShowGrid(true);
		// One series renderer per colour, in array order, so slice i is painted with colors[i].
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends this view's refresh chain and database; onCreateView starts both again.
		handler.removeCallbacks(runnable);
		dbAdapter.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops later runs from drawing the chart; onDestroyView has already cancelled the runnable.
		flag=1;
	}

	/**
	 * Runs after each edit; an empty field leaves sum as it was, and any other number is stored,
	 * so typing 250 saves "250.0" and the chart uses 250 from the next refresh.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		//初始化存储警报
		if(!warmingflow.getText().toString().equals("")){
			try {
				sum=Double.parseDouble(warmingflow.getText().toString());
			} catch (NumberFormatException e) {
				// A partial number such as a lone "." is left alone, like an empty field.
				return;
			}
			Log.v("sum", "" + sum);
			SharedPreferences sharedPreferences=getActivity().getSharedPreferences("warmingliu", Context.MODE_PRIVATE);
			// commit writes synchronously, so the next initView reads the new value.
			sharedPreferences.edit().putString("warmingliu", sum+"").commit();
		}
	}

	/**
	 * Required by TextWatcher; only afterTextChanged does any work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
