package torvito.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torvito.core.App;

/**
 * Full-screen view of the image a page asks for (JS viewImage, extra "image_url"); WebviewActivity
 * hosts it as "image_viewer".
 */
public class ImageViewerFragment extends Fragment {

    public static ImageViewerFragment newInstance(Bundle data) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.setArguments(data == null ? new Bundle() : data);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String imageUrl = getArguments() != null ? getArguments().getString("image_url") : null;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            App.getPicasso().load(imageUrl).into(imageView);
        }
        return imageView;
    }
}
