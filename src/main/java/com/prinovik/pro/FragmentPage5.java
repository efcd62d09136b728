/*
 * Builds a settings page with three switches and three clickable rows. onCreateView inflates the
 * layout and calls init, which binds the views and then calls setListener, which needs them bound.
 * Each switch takes its state from a preference file and key with the same name ("liuliang",
 * "yunduan", "yunduanhuifu"), and each change shows a message and saves the new state under that
 * name. The rows open the AppConnect feedback screen, the AppConnect offers screen, or
 * AboutActivity.
 */
package com.prinovik.pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.waps.AppConnect;

import com.prinovik.util.DefineDialog;
import com.prinovik.util.SlipButton;

public class FragmentPage5 extends Fragment implements View.OnClickListener{
	// 流量提醒按钮
	private SlipButton liuliangSlipButton;
	/**
	 * 云端按钮
	 */
	private SlipButton benfenSlipButton;
	/**
	 * 恢复备份按钮
	 */
	private SlipButton huifuSlipButton;
	/**
	 * 用户反馈布局
	 */
	private RelativeLayout feedback;
	/**
	 * 应用推荐布局
	 */
	private RelativeLayout applist;
	/**
	 * 关于布局
	 */
	private RelativeLayout aboutapp;

	/**
	 * 加载布局文件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_setconfig,null);
		// 布局初始化
		init(view);
		return view;
	}

	/**
	 * The views are looked up before setListener runs, because it attaches listeners and states to
	 * each of them.
	 */
	public void init(View view) {
		liuliangSlipButton = (SlipButton)view. findViewById(R.id.flow_splitbutton);
		benfenSlipButton = (SlipButton) view.findViewById(R.id.yunduan_splitbutton);
		huifuSlipButton = (SlipButton) view.findViewById(R.id.huifu_splitbutton);
		
		feedback = (RelativeLayout)view. findViewById(R.id.feedback_relativeLayout1);
		applist = (RelativeLayout)view. findViewById(R.id.applist_relativeLayout1);
		aboutapp = (RelativeLayout)view. findViewById(R.id.about_relativeLayout1);
		
		// 开关监听
		setListener();
	}
	
	public void setListener() {
		// 设置监听
		feedback.setOnClickListener(this);
		applist.setOnClickListener(this);
		aboutapp.setOnClickListener(this);

		// 获得流量提醒是否开启
		boolean liuliangState = getActivity().getSharedPreferences("liuliang", 0).getBoolean(
				"liuliang", false);
		// FragmentPage4 reads the same "liuliang" preference in its initView, so a state saved
		// here reaches it the next time its view is built.
		liuliangSlipButton.setCheck(liuliangState);
		// 流量提醒开关初始化和监听事件
		liuliangSlipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				// Turning on also sets FragmentPage4.liuliangState directly; turning off only
				// saves the preference, which FragmentPage4 reloads in initView.
				if (CheckState) {
					// 存储流量提醒开启
					SharedPreferences liuliangPreferences = getActivity()
							.getSharedPreferences("liuliang", 0);
					DefineDialog.showInfoMessage(getActivity(), "开启流量提醒");

					liuliangPreferences.edit().putBoolean("liuliang", true)
							.commit();
					FragmentPage4.liuliangState=true;
				} else {
					// 存储流量提醒关闭
					SharedPreferences liuliangPreferences = getActivity()
							.getSharedPreferences("liuliang", 0);
					DefineDialog.showInfoMessage(getActivity(), "关闭流量提醒");
					liuliangPreferences.edit().putBoolean("liuliang", false)
							.commit();
				}
			}
		});
		
		
		
		// 获得云端备份是否开启 yunduan
		boolean yunduanState = getActivity().getSharedPreferences("yunduan", 0).getBoolean(
				"yunduan", false);
		benfenSlipButton.setCheck(yunduanState);
		// 云端备份初始化开关和监听事件
		benfenSlipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				// The preference handle is fetched once before the branch, since both branches
				// write the same file and key.
				SharedPreferences yunduanPreferences = getActivity()
						.getSharedPreferences("yunduan", 0);
				if (CheckState) {
					// 存储云端开启
					DefineDialog.showInfoMessage(getActivity(), "开启云端备份");
					yunduanPreferences.edit().putBoolean("yunduan", true)
							.commit();
				} else {
					DefineDialog.showInfoMessage(getActivity(), "关闭云端备份");
					// 存储云端关闭
					yunduanPreferences.edit().putBoolean("yunduan", false)
							.commit();
				}
			}
		});
		// 获得云端恢复备份是否开启 yunduanhuifu
		boolean huifuState = getActivity().getSharedPreferences("yunduanhuifu", 0)
				.getBoolean("yunduanhuifu", false);
		huifuSlipButton.setCheck(huifuState);

		// 恢复开关初始化和监听事件
		huifuSlipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				SharedPreferences yunduanPreferences = getActivity()
						.getSharedPreferences("yunduanhuifu", 0);
				if (CheckState) {
					// 存储云端恢复开启
					DefineDialog.showInfoMessage(getActivity(), "开启云端恢复");
					yunduanPreferences.edit()
							.putBoolean("yunduanhuifu", true).commit();
				} else {
					DefineDialog.showInfoMessage(getActivity(), "关闭云端恢复");
					// 存储云端恢复关闭
					yunduanPreferences.edit()
							.putBoolean("yunduanhuifu", false).commit();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked row's id; any other view falls to default and does nothing.
		switch (v.getId()) {
		case R.id.feedback_relativeLayout1:
			// 反馈
			AppConnect.getInstance(getActivity()).showFeedback(getActivity());
			break;
		case R.id.applist_relativeLayout1:
			// 应用推荐
			AppConnect.getInstance(getActivity()).showOffers(getActivity());
			break;
		case R.id.about_relativeLayout1:
			// 关于
			intentActivity(AboutActivity.class);
			break;
		default:
			break;
		}
	}
	/**
	 * Starts the given activity class with an explicit Intent from the host activity.
	 */
	public void intentActivity(@SuppressWarnings("rawtypes") Class activity) {
		Intent intent = new Intent(getActivity(), activity);
		startActivity(intent);
	}

}
