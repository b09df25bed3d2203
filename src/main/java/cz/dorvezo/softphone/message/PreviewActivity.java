/*
 * Screen that previews media or text handed over through an intent and sends it as a message to
 * chosen contacts or conversations. On creation it reads the intent's MIME type, stream URI and
 * text, then shows an image, prepares a video or fills the text box. It builds the target event
 * streams from the contact and stream key lists in the extras. Pressing send checks the content
 * and hands one message per event stream to the message handler, then closes the screen with an OK
 * result.
 */
package cz.dorvezo.softphone.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.filestorage.FileUtil;
import cz.dorvezo.libsoftphone.internal.MediaType;
import cz.dorvezo.softphone.app.SoftphoneActivity;
import cz.dorvezo.softphone.message.data.GalleryItem;
import cz.dorvezo.softphone.message.handler.MessageHandler;
import cz.dorvezo.softphone.util.MediaUtils;
import cz.dorvezo.softphone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends SoftphoneActivity {
	public static final String SELECTED_CONTACT_LIST = "SELECTED_CONTACT_LIST";
	public static final String SELECTED_STREAM_LIST = "SELECTED_STREAM_LIST";
	public static final Log LOG = new Log(PreviewActivity.class);

	private ImageView mPreviewImageView;
	private VideoView mPreviewVideoView;
	private FloatingActionButton mSendButton;
	private EditText mMessageView;
	private boolean mIsVideo = false;
	private MediaController mMediaController;
	/**
	 * Filled by Utils.setupEventStreams from the two extras lists; sendMessage makes one send call
	 * per entry.
	 */
	ArrayList<EventStream> mEventStreams = new ArrayList<>();
	private ArrayList<String> mContactNumbers, mMessageStreams;
	private MediaType mMediaType = MediaType.UNKNOWN;
	private Uri mContentUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_layout);
		initControls();
	}

	private void initControls() {
		mPreviewImageView = findViewById(R.id.image_view);
		mPreviewVideoView = findViewById(R.id.video_view);
		mSendButton = findViewById(R.id.send_button);
		mMessageView = findViewById(R.id.edit_message_view);

		mSendButton.setOnClickListener(v -> sendMessage());

		loadIntentMedia();
		mContactNumbers = getIntent().getStringArrayListExtra(SELECTED_CONTACT_LIST);
		mMessageStreams = getIntent().getStringArrayListExtra(SELECTED_STREAM_LIST);
		Utils.setupEventStreams(mEventStreams, mContactNumbers, mMessageStreams, Instance.Registration.getDefaultAccountId());
	}

	private void loadIntentMedia() {
		Intent intent = getIntent();

		// A missing intent, missing extras or missing type each end the screen at once with an OK
		// result and nothing sent.
		if (intent == null) {
			LOG.warning("Null intent obtained.");
			finishActivity();

			return;
		}

		Bundle extras = intent.getExtras();
		if (extras == null) {
			LOG.warning("Intent does not contain extras!");
			finishActivity();

			return;
		}

		final String type = intent.getType();
		if (TextUtils.isEmpty(type)) {
			LOG.warning("Intent does not contain type!");
			finishActivity();

			return;
		}

		// EXTRA_STREAM carries the media URI and EXTRA_TEXT the shared text; either is null when
		// absent.
		Uri uri = (Uri)extras.get(Intent.EXTRA_STREAM);
		String text = extras.getString(Intent.EXTRA_TEXT, null);
		// Kept for sendMessage, which uses the type to decide whether a URI or non-empty text is
		// required.
		mMediaType = MediaType.fromMimeType(type);
		mContentUri = uri;
		switch (mMediaType) {
			case IMAGE:
				showImage();
				break;

			case VIDEO:
				showVideo();
				break;

			case TEXT:
				mPreviewVideoView.setVisibility(View.GONE);
				mPreviewImageView.setVisibility(View.GONE);
				mMessageView.setText(text);
				break;

			default:
				LOG.fail("Invalid type of media passed: " + intent.getType());
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Playback is stopped only when a video was set up and is still playing.
		if (mIsVideo && mPreviewVideoView != null && mPreviewVideoView.isPlaying())
			mPreviewVideoView.stopPlayback();
	}

	private void showVideo() {
		if (mContentUri != null) {
			mPreviewVideoView.setVisibility(View.VISIBLE);
			mPreviewImageView.setVisibility(View.GONE);

			mMediaController = new MediaController(this);
			mMediaController.setAnchorView(mPreviewVideoView);
			mPreviewVideoView.setVideoURI(mContentUri);
			mPreviewVideoView.requestFocus();
			mPreviewVideoView.setMediaController(mMediaController);
			mMediaController.setVisibility(View.VISIBLE);

			// Places the video surface above the window, so it draws over the other views.
			mPreviewVideoView.setZOrderOnTop(true);
			mIsVideo = true;

			// Seeks to the start once the player is ready, so the view shows the beginning of the
			// video.
			mPreviewVideoView.setOnPreparedListener(this::onPrepared);
		}
	}

	private void showImage() {
		if (mContentUri != null) {
			Bitmap bitmap = MediaUtils.getBitmap(mContentUri);
			// A URI that cannot be decoded into a bitmap disables the send button instead of
			// letting the user send it.
			if (bitmap != null) {
				mPreviewImageView.setImageBitmap(bitmap);
				mSendButton.setEnabled(true);
				mPreviewVideoView.setVisibility(View.GONE);
				mIsVideo = false;
			} else {
				mSendButton.setEnabled(false);
			}
		}
	}

	private void onPrepared(MediaPlayer mediaPlayer) {
		mPreviewVideoView.seekTo(0);
		mediaPlayer.setOnVideoSizeChangedListener(this::onVideoSizeChanged);
	}

	/**
	 * Re-attaches and re-anchors the controller each time the player reports new video dimensions,
	 * so the controls follow the resized view.
	 */
	private void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
		mPreviewVideoView.setMediaController(mMediaController);
		mMediaController.setAnchorView(mPreviewVideoView);
	}

	private String getMessage() {
		// Empty input becomes an empty string, so media-only sends pass an empty body rather than
		// null.
		return TextUtils.isEmpty(mMessageView.getText()) ? "" : mMessageView.getText().toString();
	}

	private void sendMessage() {
		// Sending needs at least one target and a known type. Media types also need a URI, and
		// text needs non-empty text; otherwise the tap does nothing and the screen stays open.
		if (mEventStreams == null || mEventStreams.size() == 0 || mMediaType == MediaType.UNKNOWN)
			return;

		if (isMultiMediaType() && mContentUri == null)
			return;

		if (mMediaType == MediaType.TEXT && TextUtils.isEmpty(getMessage()))
			return;

		for (EventStream eStream : mEventStreams)
			shareContent(eStream, getMessage(), isMultiMediaType() ? mContentUri : null);

		finishActivity();
	}

	private void finishActivity() {
		final Intent returnIntent = new Intent();
		// The caller gets RESULT_OK with an empty intent whether or not anything was sent.
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	private void shareContent(EventStream eventStream, String text, Uri contentUri) {
		if (eventStream == null)
			return;

		List<GalleryItem> attachments = new ArrayList<>();
		// The attachment's MIME type is read from the URI itself, not taken from the intent type.
		if (contentUri != null)
			attachments.add(new GalleryItem(contentUri, FileUtil.getMimeType(contentUri)));

		// An empty list is passed as null, and no actions or listener are given, so send progress
		// is not reported back to this screen.
		MessageHandler.getInstance().sendMessage(text, eventStream.key, null, attachments.isEmpty() ? null : attachments, null);
	}

	private boolean isMultiMediaType() {
		// Audio counts as media here, though loadIntentMedia has no branch that displays it.
		return mMediaType == MediaType.IMAGE || mMediaType == MediaType.VIDEO || mMediaType == MediaType.AUDIO;
	}
}
