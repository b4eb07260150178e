/*
 * Single intro page that shows a drawable through Glide; the drawable id and page index travel in
 * the arguments Bundle and are read back in onCreate. Once the view exists, loadImage shows the
 * image and, only for index 3, makes a tap open AccountActivity, finish the host activity and
 * clear the first-launch flag.
 */
package cn.rentetix.client.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rentetix.client.R;
import cn.rentetix.client.account.activity.AccountActivity;
import cn.rentetix.client.common.DeviceUtils;

import com.bumptech.glide.Glide;

public class GuideFragment extends Fragment {
    private int resId;
    private ImageView imageView;
    private int index;

    /**
     * Values go through the arguments Bundle so they survive the system recreating the fragment.
     */
    public static GuideFragment newInstance(int resId, int index) {
        GuideFragment fragment = new GuideFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("RES_ID", resId);
        bundle.putInt("INDEX", index);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resId = getArguments().getInt("RES_ID");
        index = getArguments().getInt("INDEX");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not applied.
        View view = inflater.inflate(R.layout.fragment_guide, null);
        imageView = (ImageView)view.findViewById(R.id.image_view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadImage();
    }

    public void loadImage() {
        Glide
                .with(this)
                .load(Integer.valueOf(resId))
                .centerCrop()
                .crossFade()
                .into(imageView);
        // 最后一页点击后进入账号界面
        if (index == 3) {
            // The listener is attached 100 ms later through the view's message queue, so taps
            // before then do nothing.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), AccountActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                            // Runs after finish(), which only schedules the activity's teardown,
                            // so getContext() is still usable here.
                            DeviceUtils.setFirstLaunch(getContext(), false);
                        }
                    });
                }
            }, 100L);
        } else {
            // Other pages clear any click listener so tapping them does nothing.
            imageView.setOnClickListener(null);
        }
    }
}
