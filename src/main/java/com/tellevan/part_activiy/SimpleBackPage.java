/*
 * Table of pages a generic host screen can show. Each constant pairs an int value with a title
 * string resource, a layout, a biztype string and the fragment class to show. Callers pass only
 * the int value, and getPageByValue maps it back to its constant.
 */
package com.tellevan.part_activiy;

import com.tellevan.panzhongcan.R;
import com.tellevan.part_fragment.HotShangJiaListFragment;
import com.tellevan.part_fragment.MyCouponListFragment;
import com.tellevan.part_fragment.Part1V2istFragment;
import com.tellevan.part_fragment.Part3XiawucaV2istFragment;
import com.tellevan.part_fragment.Seller_menu_xiugai_ListFragment;
import com.tellevan.part_fragment.Seller_msg_xiugai_Fragment;
import com.tellevan.part_fragment.Setting_sj_tixianliusui_Fragment;
import com.tellevan.part_fragment.Setting_user_jiangping_Fragment;
import com.tellevan.setting.SellerliusuiListFragment;
import com.tellevan.shangjia.Sj_BanBankCardFragment;
import com.tellevan.shangjia.Sj_TixianFragment;

public enum SimpleBackPage {

	/**
	 * Values run 0 to 10 with no repeats, so each maps to one constant. Every page uses the
	 * activity_demo layout and the same biztype, and three constants share the setting_sj_caidan
	 * title.
	 */
	YOUHUIJIAN(0, R.string.setting_youhuijian, R.layout.activity_demo, "EXPTMP01", MyCouponListFragment.class),
	SJTIXIAN(1, R.string.setting_sj_tixian, R.layout.activity_demo, "EXPTMP01", Sj_TixianFragment.class),
	SJBANBANKCARD(2, R.string.setting_sj_bankcard, R.layout.activity_demo, "EXPTMP01", Sj_BanBankCardFragment.class),
	XIAWUCHAV2(3, R.string.setting_sj_xwc, R.layout.activity_demo, "EXPTMP01",  Part3XiawucaV2istFragment.class),
	SELLERMENUXIUGAI(4, R.string.setting_sj_caidan, R.layout.activity_demo, "EXPTMP01",  Seller_menu_xiugai_ListFragment.class),
	XXXXXXX(5, R.string.setting_sj_caidan, R.layout.activity_demo, "EXPTMP01",  Part1V2istFragment.class),
	SELLERMENUXIUGAIA(6, R.string.setting_sj_caidan, R.layout.activity_demo, "EXPTMP01",  Seller_msg_xiugai_Fragment.class),
	SHANGJIADINGDAN(7, R.string.setting_sj_liusui, R.layout.activity_demo, "EXPTMP01",  SellerliusuiListFragment.class),
	SHANGJIATIXIANLIUSUI(8, R.string.setting_sj_tixianliusui, R.layout.activity_demo, "EXPTMP01",  Setting_sj_tixianliusui_Fragment.class),
	USERJIANGHAO(9, R.string.setting_user_jianghao, R.layout.activity_demo, "EXPTMP01",  Setting_user_jiangping_Fragment.class),
	HOTSHANGJIA(10, R.string.setting_sj_redu, R.layout.activity_demo, "EXPTMP01",  HotShangJiaListFragment.class);

	// 用于在Activity间传值，作为Intent传值的Key值
	private int value;
	// 页面的标题
	private int title;
	// 页面的布局
	private int layout_id;
	private String biztype;
	// 页面的Fragment
	private Class<?> clz;

	/**
	 * Arguments are stored as given; each constant's fields come from its row above.
	 */
	private SimpleBackPage(int value, int title, int layout_id, String biztype, Class<?> clz) {
		this.value = value;
		this.title = title;
		this.clz = clz;
		this.layout_id = layout_id;
		this.biztype = biztype;
	}

	public int getTitle() {
		return title;
	}

	/**
	 * Setters change a constant's field for the whole process, because each enum constant is a
	 * single shared instance.
	 */
	public void setTitle(int title) {
		this.title = title;
	}

	public Class<?> getClz() {
		return clz;
	}

	public void setClz(Class<?> clz) {
		this.clz = clz;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getLayoutId() {
		return layout_id;
	}

	public void setLayoutId(int layout_id) {
		this.layout_id = layout_id;
	}

	public String getBiztype() {
		return biztype;
	}

	public void setBiztype(String biztype) {
		this.biztype = biztype;
	}

	/**
	 * Linear scan in declaration order that returns the first constant with that value, or null
	 * when none matches, so callers must handle null. Example: 6 gives SELLERMENUXIUGAIA and 11
	 * gives null.
	 */
	public static SimpleBackPage getPageByValue(int val) {
		for (SimpleBackPage p : SimpleBackPage.values()) {
			if (p.getValue() == val) {
				return p;
			}
		}
		return null;
	}
	
}
