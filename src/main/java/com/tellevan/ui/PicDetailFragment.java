package com.tellevan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellevan.baseview.ImageDetailViewPager;
import com.tellevan.loadimage.ImageWorker;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.zoom.GestureImageView;

/**
 * Shows one zoomable image inside the detail pager.
 */
public class PicDetailFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "resId";
    private  String mImageNum;
    private GestureImageView mImageView;
    private ImageWorker mImageWorker;
    private PicInfoActivity mActivity;
    private ImageDetailViewPager mPager;

    /**
     * Factory method to generate a new instance of the fragment given an image number.
     *
     * @param imageNum The image number to load
     * @return A new instance of PicDetailFragment with imageNum extras
     */
    public static PicDetailFragment newInstance(String imageNum,ImageDetailViewPager mPager,PicInfoActivity mActivity) {
        // The pager and activity go in through the constructor and are held only in fields. Only
        // the image key goes into the arguments bundle.
        final PicDetailFragment f = new PicDetailFragment(mPager,mActivity);
        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageNum);
        f.setArguments(args);
        return f;
    }

    /**
     * Used when the system restores the fragment; the pager and activity are then not set.
     */
    public PicDetailFragment() {
    }

    /**
     * Keeps the view pager and the activity that receives page change callbacks.
     */
    public PicDetailFragment(ImageDetailViewPager mPager,PicInfoActivity mActivity) {
    	this.mPager=mPager;
    	this.mActivity=mActivity;
    }

    /**
     * Populate image number from extra, use the convenience factory method
     * {@link PicDetailFragment#newInstance(String, ImageDetailViewPager, PicInfoActivity)} to create this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the image key is an empty string.
        mImageNum = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : "";
    }

    /**
     * Inflate layout containing a {@link GestureImageView} that we can set a bitmap on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.draw_detail_fragment, container, false);
        mImageView = (GestureImageView) v.findViewById(R.id.imageView);
        mImageView.setViewPager(mPager);
        mImageView.setOnPageChangeCallback(mActivity);
        return v;
    }

    /**
     * If the activity is {@link PicInfoActivity}, use its shared image worker to load
     * the image into the {@link GestureImageView}.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Images load only when the host is PicInfoActivity, through its static shared worker.
        if (PicInfoActivity.class.isInstance(getActivity())){
            mImageWorker=PicInfoActivity.mImageWorker;
            mImageWorker.loadImage(mImageNum, mImageView);
        }
        // Pass clicks on the GestureImageView to the parent activity to handle
        if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()) {
            mImageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

    /**
     * Cancels the asynchronous work taking place on the image view.
     */
    public void cancelWork() {
        // Cancels pending loading for this view, then clears its drawable so the view no longer
        // holds the image. The view reference is dropped last.
        ImageWorker.cancelWork(mImageView);
        mImageView.setImageDrawable(null);
        mImageView = null;
    }
}
