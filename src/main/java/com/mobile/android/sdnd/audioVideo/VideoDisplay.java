/*
 * A fragment that shows a small thumbnail of a local video file. newInstance stores the id, media
 * type and path as arguments. onCreateView builds the thumbnail from the path, and a tap opens
 * VideoPlayBack with that path.
 */
package com.mobile.android.sdnd.audioVideo;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.camera.VideoPlayBack;

public class VideoDisplay extends Fragment {
	ImageView imgThumb;
	String id, mediatype, localpath;
	Bitmap bmThumbnail;

	public static VideoDisplay newInstance(String id, String mediatype, String localpath) {
		VideoDisplay f = new VideoDisplay();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("mediatype", mediatype);
		args.putString("localpath", localpath);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.videodisplay, container, false);

		id = getArguments().getString("id");
		mediatype = getArguments().getString("mediatype");
		localpath = getArguments().getString("localpath");

		imgThumb = (ImageView) view.findViewById(R.id.Thumbnail);
		// createVideoThumbnail returns null when the file can't be decoded, in which case the
		// ImageView shows no image.
		bmThumbnail = ThumbnailUtils.createVideoThumbnail(localpath,
				MediaStore.Images.Thumbnails.MICRO_KIND);
		imgThumb.setImageBitmap(bmThumbnail);

		imgThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), VideoPlayBack.class);
				// VideoPlayBack receives the file under the "SelectedVideoPath" key.
				intent.putExtra("SelectedVideoPath", localpath);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// NO_ANIMATION suppresses the transition, and NEW_TASK is added on top of it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		return view;
	}
}
