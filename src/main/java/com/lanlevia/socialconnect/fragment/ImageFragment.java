/*
 * Shows one image from a feed post, taken from either a Facebook attachment or a Twitter media
 * entity. The constructor receives the item and the feed width. onActivityCreated chooses the
 * source by its type, sizes the ImageView with adjustImageAspect, and then loads the image with
 * Picasso, showing a loading placeholder until it arrives.
 */
package com.lanlevia.socialconnect.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.facebook.FBAttachment;
import com.lanlevia.socialconnect.utility.GenericView;
import com.squareup.picasso.Picasso;

import java.util.Map;

import twitter4j.MediaEntity;

public class ImageFragment extends Fragment {
    /**
     * Treated as an FBAttachment when it is one; any other type is cast to MediaEntity, and that
     * cast throws if the item is of neither type.
     */
    private Object object;
    private int widthOfFeedView;
    ImageView imageView;

    // The system makes a fragment again through this one after a rotation or a restore.
    public ImageFragment() {
    }

    public ImageFragment(Object object, int widthOfFeedView) {
        this.object = object;
        this.widthOfFeedView = widthOfFeedView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageView = (ImageView) GenericView.findViewById(getView(), R.id.imageView);

        // A null item, as after the no-argument constructor, leaves the view empty.
        if (object != null)
        {
            /**
             *  Load Facebook Image
             */
            if(object instanceof FBAttachment) {
                FBAttachment fbAttachment = (FBAttachment) object;

                // Nothing is loaded unless the attachment has both media and a source URL.
                if (fbAttachment.getMedia() != null && fbAttachment.getMedia().getSrc() != null) {

                    adjustImageAspect(imageView, fbAttachment.getMedia().getWidth(), fbAttachment.getMedia().getHeight());

                    Picasso.with(getActivity()).load(fbAttachment.getMedia().getSrc())
                            .placeholder(R.drawable.ic_loading)
                            .into(imageView);
                }
            }
            /**
             *  Load Twitter Image
             */
            else {
                MediaEntity mediaEntity = (MediaEntity) object;
                // The largest listed size decides the aspect ratio; if no sizes exist nothing is
                // shown.
                MediaEntity.Size largeSize = getLargestSizeOfTwitterImage(mediaEntity.getSizes());

                if (largeSize != null) {

                    adjustImageAspect(imageView, largeSize.getWidth(), largeSize.getHeight());

                    Picasso.with(getActivity()).load(mediaEntity.getMediaURL())
                            .placeholder(R.drawable.ic_loading)
                            .into(imageView);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void adjustImageAspect(ImageView imageView,int bWidth,int bHeight) {
        // A known feed width keeps the ratio at that width. For example, a 600x400 image at width
        // 1080 gets 1080*400/600 = 720, and integer division drops any fraction. A width of 0
        // keeps the image's own pixel size.
        if(widthOfFeedView != 0)
        {
            // scale the height to keep the aspect ratio at the feed width
            int new_height =  widthOfFeedView * bHeight / bWidth;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthOfFeedView,new_height);
            imageView.setLayoutParams(params);


        }
        else
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bWidth, bHeight);
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Returns the size with the greatest width plus height, so 1024x768 (1792) beats 340x255
     * (595). On a tie the first one found is kept, and a null or empty map gives null.
     */
    private MediaEntity.Size getLargestSizeOfTwitterImage(Map<Integer, MediaEntity.Size> mediaSize) {
        MediaEntity.Size sizeOfLargestImage = null;

        if (mediaSize != null){
            for (Map.Entry<Integer, MediaEntity.Size> entry : mediaSize.entrySet()) {
                MediaEntity.Size size = entry.getValue();

                if (sizeOfLargestImage == null)
                    sizeOfLargestImage = size;
                else if ((sizeOfLargestImage.getWidth() + sizeOfLargestImage.getHeight()) < (size.getWidth() + size.getHeight()))
                    sizeOfLargestImage = size;
            }
        }

        return sizeOfLargestImage;
    }
}
