/*
 * Shows a set of image URLs, passed in the launching intent as "img_list", in a swipeable pager
 * that opens at the intent's "position". onCreate builds a static image fetcher with a disk cache,
 * binds the views, then posts message 1001 so the handler hides the loading view and update()
 * builds the pager from PicDetailFragment pages. changeIndex keeps an "n/total" label in step with
 * the current page. A separate background path loads a gallery's item list from the local database
 * or the server, parses it with parseJson and reports success or failure to the same handler by
 * message code.
 */
package com.tellevan.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellevan.baseview.ImageDetailViewPager;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.ImageCache;
import com.tellevan.loadimage.ImageFetcher;
import com.tellevan.loadimage.ImageResizer;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.zoom.GestureImageView;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the page-change callback; changeIndex is the method it supplies.
 */
public class PicInfoActivity extends FragmentActivity implements GestureImageView.OnPageChangeCallback{

    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    public int weixin_type = 0;
    private List<Listitem> items;
    /**
     * Holds the last list assigned by initData's background thread; it is null until then and is
     * set to null again when a load finds nothing.
     */
    public static List<Listitem> pics = null;
    public static final int WEIXIN_ONE = 0;
    public static final int WEIXIN_QUAN = 1;
    private View loading;
    private View load = null;
    private View top = null;
    /**
     * Index last reported to changeIndex; the indicator animations start from this slot.
     */
    private int currents = 0;
    private int position = 0;
    private int current_index = 0;
    private ImageView indicator;
    private ImageDetailViewPager mViewPager;
    private TextView des_index,des_title,des_content,des_date;
    private Listitem current_image;
    private static final String IMAGE_CACHE_DIR = "bigimages";
    private static final String EXTRA_IMAGE = "extra_image";
    private ProgressBar processbar;
    private DBHelper db;
    private TextView reload;
    /**
     * Both indicator animations run only while this is true.
     */
    private boolean isFullScreen = false;
    /**
     * Shared by every instance; onCreate creates it only while it is still null, so later
     * activities reuse the first one's cache and image size.
     */
    public static ImageResizer mImageWorker;
    private Fragment m_list_frag_1 = null;
    private Fragment frag = null;
    private boolean hasBottonAnimation = true;
    private boolean hasTopAnimation = true;
    private Listitem mCurrentItem;
    private Date start_time;
	private View fav_btn;
	private ImagePagerAdapter mAdapter;
	String total = "0";
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);
        db = DBHelper.getDBHelper();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (mImageWorker == null) {
            final int height = getResources().getDisplayMetrics().heightPixels;
            final int width = getResources().getDisplayMetrics().widthPixels;
            // The fetcher targets the screen's longer side, so one size serves either orientation;
            // a 1080x1920 screen gives 1920.
            final int longest = (height > width ? height : width);
            mImageWorker = new ImageFetcher(this, longest);
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
            mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
            mImageWorker.setImageFadeIn(false);
        }
        findView();
        // Posted rather than called directly, so update() runs on a later pass of the main looper,
        // after findView has bound the views.
        mHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
            // mAdapter stays null until message 1001 has been handled, hence the check; the
            // refresh runs 300 ms after the configuration change.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }, 300);
    }

    /**
     * Must run before message 1001 is handled, since update() and changeIndex use mViewPager and
     * des_index bound here.
     */
    public void findView() {


        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicInfoActivity.this.finish();
            }
        });


        // Defaults to the first page when the extra is absent.
        position = getIntent().getIntExtra("position", 0);
        mCurrentItem = (Listitem) getIntent().getSerializableExtra("item");
        mViewPager = (ImageDetailViewPager) findViewById(R.id.view_pager);
        loading = findViewById(R.id.loading);

        des_index = (TextView) findViewById(R.id.draw_title_index);
        // load and loading refer to the same view.
        load = findViewById(R.id.loading);
        top = findViewById(R.id.title);
        setDrawdesLayoutParam();
        initloadprocess();
        fav_btn = findViewById(R.id.title_fav);
    }

    public void setDrawdesLayoutParam() {
    }

    public void initloadprocess() {
        processbar = (ProgressBar) findViewById(R.id.processbar);
        // Returning true consumes every touch on the loading overlay, so touches do not reach the
        // views beneath it while it is shown.
        load.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Runs on the main thread. 1001 hides loading and builds the pager, 1007 hides it and reports
     * no data, 1004 reports a network error with loading left visible, 1002 only hides it, and 99
     * saves the bitmap in msg.obj under the current image's icon name or shows a failure toast
     * when it is null.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    loading.setVisibility(View.GONE);
                    update();
                    break;
                case 1004:
                    Utils.showToast(R.string.network_error);
                    break;
                case 1007:
                    loading.setVisibility(View.GONE);
                    Utils.showToast(R.string.no_data);
                    break;
                case 1002:
                    loading.setVisibility(View.GONE);
                    break;
                case 99:
                    if (msg.obj != null) {
                        FileUtils.writeToFile((Bitmap) msg.obj, current_image.icon);
                    } else {
                        Utils.showToast("下载失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void things(View v) {
        switch (v.getId()) {
            case R.id.title_share:
                // Without a network the share action stops here with a toast.
                if (!Utils.isNetworkAvailable(PicInfoActivity.this)) {
                    Utils.showToast(R.string.network_error);
                    return;
                }

                break;

            case R.id.title_back:
                // Reuses the back-key path; the null event is never read for KEYCODE_BACK.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            case R.id.title_download:
                if (current_image != null) {
                    // The cache key is Urls.main followed by the icon path; the disk cache is
                    // consulted only on a memory miss.
                    Bitmap bt = mImageWorker.mImageCache.getBitmapFromMemCache(Urls.main + current_image.icon);

                    if (bt == null) {
                        bt = mImageWorker.getImageCache().getBitmapFromDiskCache(Urls.main + current_image.icon);

                    }

                    // When neither cache holds the image, nothing is written and only a toast
                    // appears.
                    if (bt != null) {
                        Utils.showProcessDialog(PicInfoActivity.this, R.string.draw_load_down);
                        FileUtils.writeToFile(bt, current_image.icon);
                    } else {
                        Utils.showToast(R.string.draw_load_toast);

                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Needs a non-empty "img_list" extra: length divides the phone width by its size, so an empty
     * array throws ArithmeticException. length is one indicator slot's width, e.g. 720 px over 4
     * images gives 180.
     */
    public void update() {
        int width = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
        imglist = getIntent().getStringArrayExtra("img_list");
        length = width / imglist.length;
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imglist);

        mViewPager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {
            @Override
            public void onSingleTapConfirmed() {
                hidetitle();
            }
            @Override
            public void onLongPress() {

            }
            @Override
            public void onDoubleTap() {

            }
            @Override
            public void onLeftOption(boolean left) {

            }
            @Override
            public void onRightOption(boolean right) {

            }
        });
        mViewPager.setAdapter(mAdapter);

        mViewPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // changeIndex sets the label for the start page, e.g. position 2 of 5 shows 3/5.
        mViewPager.setCurrentItem(position);
        changeIndex(position);
    }

    /**
     * Reports through mHandler: 1001 when a list came back, 1007 for no list or a JSONException,
     * 1004 for any other exception. Message 1001 rebuilds the pager from the intent's img_list,
     * not from pics.
     */
    public void initData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    pics = getDataFromNet(mCurrentItem.nid, mCurrentItem.n_mark);
                    if (pics != null) {
                        mHandler.sendEmptyMessage(1001);
                    } else {
                        mHandler.sendEmptyMessage(1007);
                    }
                } catch (Exception e) {
                    if (e instanceof JSONException) {
                        mHandler.sendEmptyMessage(1007);
                    } else {
                        mHandler.sendEmptyMessage(1004);
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // Uses the locally cached list when present, otherwise loads it from the server and caches it.
    private List getDataFromNet(String id, String n_mark) throws Exception {

            // The cache key is id + "_" + n_mark, reading up to 1000 entries; an empty string or
            // the literal "null" counts as a miss just like null.
            String json = DNDataSource
                    .list_FromDB(id + "_" + n_mark, 0, 1000, n_mark);
            start_time = new Date();
            if (json == null || "".equals(json) || "null".equals(json)) {
                String url = Urls.draw_content_url;
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("gid",id));
                // Only the gallery id is sent; n_mark is used only in the cache keys.
                json = MySSLSocketFactory.getinfo(url, param);
                if (json == null || "".equals(json) || "null".equals(json)) {
                    return null;
                }
                // Apostrophes become a typographic quote before parsing, so the stored JSON
                // carries the replaced text too.
                json = json.replaceAll("'", "‘");
                Data data = parseJson(json, id);
                if (data != null && data.list != null && data.list.size() > 0) {
                    // Only a non-empty parse is stored; the first key is id_n_mark with "0"
                    // appended and the third is id_n_mark itself.
                    db.insert(id + "_" + n_mark + "0", json, id + "_" + n_mark);
                }
                 return data == null ? null : data.list;
            } else {
                // On a cache hit holding an empty array, parseJson returns null, d.list throws
                // NullPointerException, and initData reports that as 1004.
                Data d = parseJson(json, id);
                return d.list;
            }
    }

    /**
     * Tags each item with type as sa and as the fallback nid. icon is required: a missing key
     * makes getString throw JSONException, ending the whole parse. An exception among the optional
     * fields is swallowed, leaving that item's later optional fields unset.
     */
    public Data parseJson(String json, String type) throws Exception {
        Data data = new Data();
        JSONArray jsonay = new JSONArray(json);
        List<Listitem> al = new ArrayList<Listitem>();
        for (int i = 0, count = jsonay.length(); i < count; i++) {
            Listitem o = new Listitem();
            JSONObject obj = jsonay.getJSONObject(i);
            o.sa = type;
            o.icon = obj.getString("icon");
            try {
                if (obj.has("id")) {
                    o.nid = obj.getString("id");
                } else {
                    o.nid = type;
                }
                if (obj.has("title")) {
                    o.title = obj.getString("title").replaceAll("'", "‘");
                }
                if (obj.has("des")) {
                    o.des = obj.getString("des").replaceAll("'", "‘");
                }
                if (obj.has("adddate")) {
                    o.u_date = obj.getString("adddate");
                }
                if (obj.has("author")) {
                    o.author = obj.getString("author").replaceAll("'", "‘");
                }
            } catch (Exception e) {
            }
            // Runs for every item, complete or not, before it is added.
            o.getMark();
            al.add(o);
        }

        // An empty array yields null rather than an empty list, which callers treat as no data.
        if (al.size() > 0) {
            data.list = al;
        } else {
            data = null;
        }

        return data;
    }

    @Override
    public void changeIndex(int index) {
        try {
            if (imglist != null) {
                des_index.setText((index + 1) + "/" + imglist.length);
            }
            currents = index;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Slides the indicator one slot left, from length*currents to length*(currents-1), between 100
     * and 600 ms, while it fades out between 500 and 900 ms; fillAfter keeps that end state. With
     * length 180 and currents 2 it moves from x 360 to 180.
     */
    private void startLeftMove(int currents) {
        if (isFullScreen) {
            AnimationSet animSet = new AnimationSet(false);

            indicator.setVisibility(View.VISIBLE);
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setStartOffset(500);
            alpha.setDuration(400);
            animSet.addAnimation(alpha);

            Animation left_move = new TranslateAnimation(
                    length * currents,
                    length * (currents - 1), 0, 0);
            left_move.setStartOffset(100);
            left_move.setDuration(500);
            left_move.setFillAfter(true);
            animSet.addAnimation(left_move);
            animSet.setFillAfter(true);
            indicator.startAnimation(animSet);
        }
    }

    /**
     * Indicator slot width in pixels, set in update().
     */
    int length;
    /**
     * Image URLs from the intent; its size is the page count and the label's total.
     */
    String[] imglist;

    private Vibrator vibrator;

    /**
     * Same timing as startLeftMove, moving one slot right instead, e.g. from 360 to 540 with
     * length 180.
     */
    private void startRightMove(int currents) {
        if (isFullScreen) {
            AnimationSet animSet = new AnimationSet(false);
            indicator.setVisibility(View.VISIBLE);
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setStartOffset(500);
            alpha.setDuration(400);
            animSet.addAnimation(alpha);

            Animation right_move = new TranslateAnimation(
                    length * currents,
                    length * (currents + 1), 0, 0);
            right_move.setStartOffset(100);
            right_move.setDuration(500);
            right_move.setFillAfter(true);
            animSet.addAnimation(right_move);
            animSet.setFillAfter(true);
            indicator.startAnimation(animSet);
        }
    }




    /**
     * Called on a confirmed single tap in the pager; it only vibrates for 30 ms.
     */
    public void hidetitle() {
        vibrator.vibrate(30);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Blocking request to Urls.app_api with action=commentcount and the current item's id. A
     * non-JSON reply or a missing count throws JSONException to the caller.
     */
    public String getCommentCount() throws Exception {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("action","commentcount"));
        param.add(new BasicNameValuePair("id",mCurrentItem.nid));
        String strs = MySSLSocketFactory.getinfo(Urls.app_api,param);
        JSONObject json = new JSONObject(strs);
        String amount = json.getString("count");
        return amount;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




    /**
     * Back finishes the activity and reports the key as handled; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }




    /**
     * Appends the current time in milliseconds to type, or uses the time alone when type is null,
     * so "img" gives "img" followed by the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Scales x and y separately, so the aspect ratio is not kept: 200x100 to 100x100 gives factors
     * 0.5 and 1.0. The final true turns on filtering.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                   double newHeight) {
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }


    /**
     * The page count is fixed at construction, so a new URL array needs a new adapter, as update()
     * builds one each time.
     */
    private class ImagePagerAdapter extends
            FragmentStatePagerAdapter {

        private final int mSize;
        private final String[] imgslist;


        public ImagePagerAdapter(FragmentManager fm, String[] imglist) {
            super(fm);
            mSize = imglist.length;
            imgslist = imglist;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for the URL at that page each time the adapter asks.
            return PicDetailFragment.newInstance(imgslist[position], mViewPager,PicInfoActivity.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Objects here come from getItem, so the cast holds; the fragment's pending work is
            // cancelled before removal, and a failure in the removal is logged rather than thrown.
            PicDetailFragment fragment = (PicDetailFragment) object;
            fragment.cancelWork();
            try {
                super.destroyItem(container, position, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

	

}
