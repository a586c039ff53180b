/*
 * Fetches one seller's commodities from the server and lists them in a SwipeListView where each
 * row has add and subtract quantity buttons. The flow runs from newInstance (sets seller) to
 * onCreateView, then to findview, which configures the list and calls initdata. initdata calls
 * getDataFromNet, which posts the request, parses the reply with parseJson into mListitems and
 * signals mHandler with a message code. Code 1001 builds a RouteSwipeAdapter over mListitems; code
 * 1004 shows the empty or retry view. Quantity taps change num on the shared CommodityMsg objects
 * and pass the whole list to the host's getMenus, so the host activity must be a SellerActivity.
 */
package com.tellevan.part_fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.baseview.XListViewFooter;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.CommodityMsg;
import com.tellevan.entity.DensityUtil;
import com.tellevan.entity.SellerItem;
import com.tellevan.exceptions.DataException;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.SellerActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Seller_menu_ListFragment extends Fragment implements View.OnClickListener{

	/**
	 * Static, so every instance shares the last measured screen width.
	 */
	public static int deviceWidth;

	protected ImageLoader imageLoader ;

	private static final String KEY_CONTENT = "Part2ListFragment:parttype";

	private SellerItem seller;

	/** The seller page's "type" extra, which tells a lunch page from a tea page. */
	private String pagetype;

	LinearLayout containers;

    DisplayImageOptions options ;

	Context mContext;//全局的上下文

	public SwipeListView mSwipeListView;

	public BaseFragment.ListAdapter mlistAdapter;
	private List<CommodityMsg> mListitems;
	
    public View mLoading;
	public View mLoading_nodate;
	public View mLoading_hasdate;
    
	//view
	View main_view;
	
	public XListViewFooter mFooterView   ; //footer 控件;

	public static Seller_menu_ListFragment newInstance(SellerItem type){

		Seller_menu_ListFragment tf =new Seller_menu_ListFragment();
		tf.init(type);
		return tf;
	}

	public void init(SellerItem type){
		this.seller = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_CONTENT+this.getId(), seller);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		if (seller == null && savedInstanceState!= null && savedInstanceState.containsKey(KEY_CONTENT+this.getId())) {
			seller = (SellerItem) savedInstanceState.getSerializable(KEY_CONTENT+this.getId());
		}

		if (main_view == null) {
			// Inflated once and reused across view recreation; a later call moves it into a new
			// wrapper, because a view can have only one parent.
			main_view = inflater.inflate(R.layout.part2_list, null);
			mContext = inflater.getContext();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
			findview();
		}else{
			if (containers != null) {
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}

	public void findview() {

		// The view is reset before each load so a recycled row does not keep an old image. Images
		// are cached on disk, scaled exactly, decoded as RGB_565 (2 bytes per pixel) and faded in
		// over 1000 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
		imageLoader = ImageLoader.getInstance();

		main_view.findViewById(R.id.dingdan_btn).setVisibility(View.GONE);
		
	    mLoading = main_view.findViewById(R.id.loading);
	    mLoading_nodate = main_view.findViewById(R.id.laoding_no_date);
	    mLoading_hasdate = main_view.findViewById(R.id.laoding_has_date);

		mSwipeListView = (SwipeListView)main_view.findViewById(R.id.list);
        deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
        mFooterView = new XListViewFooter(mContext);

		// Guards against adding the same footer twice to the list.
		if(mSwipeListView.getFooterViewsCount()==0){
	        mSwipeListView.addFooterView(mFooterView);	        	
		}
        mFooterView.hide();

	    mSwipeListView.setSwipeListViewListener(new SwipeListViewListener());

        pagetype = getActivity().getIntent().getStringExtra("type");
        // Only "hot" and "lunch" pages allow a left swipe. The front view slides to three quarters
        // of the width, which reveals the back view with its cancel control. For example, a 1080
        // px screen gives an offset of 810 px and shows 270 px of the back view. Other pages turn
        // swiping off.
        if ("hot".equals(pagetype)||"lunch".equals(pagetype)){
            mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
            mSwipeListView.setOffsetLeft(deviceWidth*3/4);
        }else{
            mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
            mSwipeListView.setOffsetLeft(deviceWidth);
        }
        mSwipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);  
        // Zero means open and close happen with no visible animation.
        mSwipeListView.setAnimationTime(0);
        mSwipeListView.setSwipeOpenOnLongPress(false);
        initdata();
	}

	public void initdata() {

		// Requests page 1 with up to 100 items and passes seller.id as the seller; seller must
		// already be set by init or restored state.
		getDataFromNet("",seller.id,1,100,true,seller.id);  //获取数据
	    
	}

	@Override
	public void onClick(View v) {


	}

	/**
	 * 从服务器获取商品列表
	 */
	public void getDataFromNet(String url,String oldtype,int page,int count,boolean isfirst,String sellerId) {
		RequestParams params = new RequestParams();
		params.put("sellerId", sellerId);
		params.put("page", page+"");
		params.put("size", count+"");
		// The value "-1" in seller.other selects the tea listing; any other value is sent as a
		// category id. other must be non-null.
		if(seller.other.equals("-1")){
			params.put("type", "tea");
		}else{
			params.put("typeId", seller.other);
		}
		MySSLSocketFactory.http_post_json(getResources().getString(R.string.pyxx_songcan_commodity_v2), params, new BaseJsonHttpResponseHandler<String>() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, String response) {
					try {
						// ASCII apostrophes are replaced with ‘ before parsing. A parse error, a
						// non-1 code and an empty list all end in message 1004.
						mListitems = parseJson(rawJsonResponse.replaceAll("'","‘"));
						if(mListitems != null && mListitems.size()>0){
							mHandler.sendEmptyMessage(1001);
						}else{
							mHandler.sendEmptyMessage(1004);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(1004);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,	String errorResponse) {
					mHandler.sendEmptyMessage(1004);
				}

				// Returns null, so the typed response argument in onSuccess is null and only the
				// raw text is used.
				@Override
				protected String parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
					return null;
				}
			});
      }

    /**
     * Expects an object with "data" as an array of items. A missing "code" is accepted, but a
     * "code" other than 1 throws DataException carrying "msg". Each item needs "id", or the whole
     * parse fails. Other fields are optional: an error reading them is swallowed and the item is
     * still added, with that field and any after it left unset.
     */
    public List<CommodityMsg> parseJson(String json) throws Exception{
		System.out.println("---:"+json);
		List<CommodityMsg> listitems = new ArrayList<CommodityMsg>();
		JSONObject jsonobj = new JSONObject(json);
		if(jsonobj.has("code")){
			if(jsonobj.getInt("code") != 1){
				throw new DataException(jsonobj.getString("msg"));
			}
		}

		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			CommodityMsg o =new CommodityMsg();
			JSONObject obj = jsonay.getJSONObject(i);
			o.id = obj.getString("id");

			try {

				if(obj.has("title"))
					o.title = obj.getString("title");
				if(obj.has("logo"))
					o.logo = obj.getString("logo");
				if(obj.has("newPrice"))
					o.newPrice = obj.getString("newPrice");
				if(obj.has("couponAble"))
					o.couponAble = obj.getString("couponAble");
				if(obj.has("type"))
					o.type = obj.getString("type");
				if(obj.has("mark"))
					o.mark = obj.getString("mark");
                // isOrder and sellerId come from the top-level object, not the item, so every item
                // gets the same values.
                if(jsonobj.has("isOrder"))
                    o.isOrder = jsonobj.getString("isOrder");
                if(jsonobj.has("sellerId"))
                    o.sellerId = jsonobj.getString("sellerId");

                if(obj.has("surplus"))
                    o.surplus = obj.getString("surplus");
				
			} catch (Exception e) {
			}
			listitems.add(o);
		}
		return listitems;
    }

    public void getMenus(final List<CommodityMsg> items){

    }
    
	   /**
	    * Every message first hides the loading view. Code 1001 means data arrived, 1004 means an
	    * empty or failed load, 1011 clears the old adapter's data, and 1007 shows an error with a
	    * toast.
	    */
	   Handler mHandler = new Handler(){ 
	        public void handleMessage(Message msg) { 
			    mLoading.setVisibility(View.GONE);
	        	switch (msg.what) {
	    		case 1011:
	        		mLoading_nodate.setVisibility(View.GONE);
	    			if(mlistAdapter != null && mlistAdapter.datas != null){
	    				mlistAdapter.datas.clear();
	    				mlistAdapter = null;
	    			}
	    			break;
	    		case 1001:
	    			mLoading_nodate.setVisibility(View.GONE);

	    			if(ShareApplication.debug)
	    				System.out.println("商品返回:数据刷新");
	    			 // A new adapter is built on each success; it reads mListitems directly, so a
	    			 // later reload replaces what rows show.
	    			 mAdapter = new RouteSwipeAdapter(mContext, mSwipeListView);
	    			 mSwipeListView.setAdapter(mAdapter);   		
	    			 break;
	    		case 1007:
	        		// 1002 has no case here, so beyond the loading view this message changes
	        		// nothing.
	        		mHandler.sendEmptyMessage(1002);
			        mLoading.setVisibility(View.VISIBLE);
	    			if(msg.obj != null){
	    				Utils.showToast(msg.obj.toString());
						mLoading_nodate.setVisibility(View.VISIBLE);
	    			}else{
	    				mLoading_nodate.setVisibility(View.VISIBLE);
	    			}		
	    			break;
	    		case 1004:
	        		// The retry click asks for page 1 again, with 20 items instead of the initial
	        		// 100.
	        		if(mListitems == null || mListitems.size()<=0){
	        			mLoading_nodate.setVisibility(View.VISIBLE);
	        			mLoading_nodate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getDataFromNet("",seller.id,1,20,true,seller.id);
							   	mLoading_nodate.setVisibility(View.GONE);
							}
						});
				        mLoading.setVisibility(View.VISIBLE);
		        	}

		     	    // Without a network the network-error toast is shown; otherwise any text in
		     	    // msg.obj is shown.
		     	    if(!Utils.isNetworkAvailable(mContext)){
	    			    Utils.showToast(R.string.network_error);
	        			mLoading_nodate.setVisibility(View.VISIBLE);
		     	    }else{
		    			if(msg.obj != null){
		    				Utils.showToast(msg.obj.toString());
		    				mLoading_nodate.setVisibility(View.VISIBLE);
		    			}else{
		    				mLoading_nodate.setVisibility(View.VISIBLE);
		    			}
		     	    }
	        		break;
	    	
	    		}

	        }
	    };
	    
		/**
		 * Each handler closes opened rows, so tapping a row, starting to open another or changing
		 * the list leaves no earlier row revealed.
		 */
		class SwipeListViewListener extends BaseSwipeListViewListener {
	
	        @Override
	        public void onClickFrontView(int position) {
	            super.onClickFrontView(position);
	            mSwipeListView.closeOpenedItems();
	        }
	
	        @Override
	        public void onStartOpen(int position, int action, boolean right) {
	            super.onStartOpen(position, action, right);
	            mSwipeListView.closeOpenedItems();
	        }
	
	        @Override
	        public void onListChanged() {
	            super.onListChanged();
	            mSwipeListView.closeOpenedItems();
	        }
	
	        @Override
	        public void onDismiss(int[] reverseSortedPositions) {
	            Log.d("MainActivity", "ondismiss");
	        }
	
	    }
	 
	    private RouteSwipeAdapter mAdapter;
	    
	    /**
	     * Reads the fragment's mListitems rather than its own copy. Each getView also sends the
	     * full list to the host's getMenus before returning.
	     */
	    class RouteSwipeAdapter extends BaseAdapter {

	        private LayoutInflater mInflater;
	        private SwipeListView mSwipeListView;

	        public RouteSwipeAdapter(Context context,SwipeListView mSwipeListView) {
	            this.mSwipeListView = mSwipeListView;

	            mInflater = LayoutInflater.from(mContext);
	        }

	        @Override
	        public int getCount() {
	            return mListitems.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return mListitems.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            // Row ids are positions, not commodity ids.
	            return position;
	        }

	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {

				// Rows are recycled, so every visibility below is set in both branches to clear
				// the state of a previously bound item.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_part_duihuan, null);
				}
				final View cancel = convertView.findViewById(R.id.listitem_cancel);
		        final ImageView jia = (ImageView)convertView.findViewById(R.id.listitem_jia);
		        final ImageView jian= (ImageView)convertView.findViewById(R.id.listitem_jian);
		        final TextView num = (TextView)convertView.findViewById(R.id.listitem_num);
		        TextView title = (TextView)convertView.findViewById(R.id.listitem_title);
		        TextView price = (TextView)convertView.findViewById(R.id.listitem_price);
		        TextView fen = (TextView)convertView.findViewById(R.id.listitem_fen);
		        fen.setText("剩余"+mListitems.get(position).surplus+"份");
		        price.setText("￥"+DensityUtil.convert(mListitems.get(position).newPrice));
		        title.setText(mListitems.get(position).title);
		        num.setText(mListitems.get(position).num+"");

		        final ImageView logo =(ImageView) convertView.findViewById(R.id.listitem_icon);
		        final ImageView shouqing =(ImageView) convertView.findViewById(R.id.listitem_shouqing);
		        // A "soldout" mark hides the quantity controls and shows the sold-out badge. mark
		        // must be non-null.
		        if(mListitems.get(position).mark.equals("soldout")){
		        	shouqing.setVisibility(View.VISIBLE);
			        jia.setVisibility(View.GONE);
			        jian.setVisibility(View.GONE);
			        num.setVisibility(View.GONE);
		        }else{
		        	jia.setVisibility(View.VISIBLE);
			        shouqing.setVisibility(View.GONE);
			        // The minus button and count appear only when the item already has a quantity.
			        if(mListitems.get(position).num>0){
			        	jian.setVisibility(View.VISIBLE);
				        num.setVisibility(View.VISIBLE);
			        }else{
			        	jian.setVisibility(View.GONE);
				        num.setVisibility(View.GONE);
			        }
		        }

				// A logo longer than 5 characters is loaded as an image address; a shorter one
				// shows the placeholder drawable.
				if(mListitems.get(position).logo.length()>5){
					imageLoader.displayImage(mListitems.get(position).logo, logo,options);
				}else{
					logo.setImageResource(R.drawable.item_head_bg);
				}

				
		        // Only items whose isOrder is "true" take quantity changes; otherwise the plus
		        // button shows a toast that the order time has passed.
		        if(mListitems.get(position).isOrder.equals("true")){
			        jia.setOnClickListener(new View.OnClickListener() {
			        	@Override
						public void onClick(View v) {
			        		jian.setVisibility(View.VISIBLE);
					        num.setVisibility(View.VISIBLE);

			        		// For example, num 0 becomes 1, and the minus button and count become
			        		// visible; the updated list then goes to the host.
			        		mListitems.get(position).num +=1;
			        		num.setText(mListitems.get(position).num+"");
			        		((SellerActivity)getActivity()).getMenus(mListitems);
			        	}
			        });

			        jian.setOnClickListener(new View.OnClickListener() {
			        	@Override
						public void onClick(View v) {
			        		// num never drops below 0. For example, 1 becomes 0 and the minus
			        		// button and count are hidden again.
			        		if(mListitems.get(position).num>0){
				        		mListitems.get(position).num  -=1;
				        		num.setText(mListitems.get(position).num+"");
				        		if(mListitems.get(position).num == 0){
									jian.setVisibility(View.GONE);
							        num.setVisibility(View.GONE);
				        		}	
				        	}else{
				        		jian.setVisibility(View.GONE);
						        num.setVisibility(View.GONE);			        		
				        	}
			        		((SellerActivity)getActivity()).getMenus(mListitems);
			        	}
			        });

	        	// Only swipeable pages get a cancel action; it closes the row and resets that
	        	// item's quantity to 0.
	        	if("hot".equals(pagetype)||"lunch".equals(pagetype)){
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mSwipeListView.closeAnimate(position);
								jian.setVisibility(View.GONE);
						        num.setVisibility(View.GONE);
						        mListitems.get(position).num  = 0;
						        ((SellerActivity)getActivity()).getMenus(mListitems);
							}
						});
					}
		        }else{
			        // The count is left unchanged and the host is not called for this tap.
			        jia.setOnClickListener(new View.OnClickListener() {
			        	@Override
						public void onClick(View v) {
				        	Utils.showToast("已经过了下单时间，明天再来吧!");
			        	}
			        });
		        }

				 ((SellerActivity)getActivity()).getMenus(mListitems);
	            return convertView;
	        }
	    }
	  
}
