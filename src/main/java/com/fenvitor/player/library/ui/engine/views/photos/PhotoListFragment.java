/*
 * Shows one full-size photo as a pager page and closes the surrounding photo dialog when the image
 * is tapped. newInstance stores the URI in the arguments bundle under "URI", and onCreate reads it
 * back from there, so the URI survives the system recreating the fragment. The tap handler finds
 * the dialog by the tag "photoDialog", the same tag PhotoListViewAdapter uses when it shows the
 * dialog.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

public class PhotoListFragment extends Fragment {

    private static final String TAG = "PhotoListFragment";

    private String photoUri;

    public static PhotoListFragment newInstance(String photoUri) {
        PhotoListFragment fragment = new PhotoListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("URI", photoUri);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.photoUri = getArguments().getString("URI");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView " + photoUri);

        View view = inflater.inflate(R.layout.an_photo_fragment, container, false);
        final ImageView imageView = (ImageView)view.findViewById(R.id.image);

        GlideManager.getGlide(getContext(), photoUri).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no fragment has that tag, the tap does nothing; a fragment found under the
                // tag is cast to PhotoDialog.
                Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("photoDialog");
                if(f != null) {
                    ((PhotoDialog)f).dismiss();
                }
            }
        });

        return view;
    }


}
