/*
 * Shows a list of ChatBean messages as RecyclerView rows, choosing one of nine layouts from the
 * message element's kind and from whether the user sent it. onCreateViewHolder inflates the layout
 * through dynamicCreateView, and ChatViewHolder looks up only the views that layout has.
 * onBindViewHolder fills the shared parts (sender name, avatar, time header, failure mark) and
 * then hands off to one display method per kind. Thumbnails, originals, video snapshots and videos
 * are fetched through TIM callbacks and cached as files named by the MD5 of the element's uuid.
 * Voice playback state (the static player, playPos, the playing flag and the current animation) is
 * shared across rows, so one clip plays at a time and rebinding the playing row restores its
 * animation.
 */
package com.jalrodex.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsElemGroupInfo;
import com.tencent.TIMGroupTipsGroupInfoType;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSNSSystemElem;
import com.tencent.TIMSNSSystemType;
import com.tencent.TIMSnapshot;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.TIMVideo;
import com.tencent.TIMVideoElem;
import com.jalrodex.common.activity.BrowserImageActivity;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.Logger;
import com.jalrodex.common.util.Md5Util;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.R;
import com.jalrodex.im.activity.DisplayVideoActivity;
import com.jalrodex.im.bean.ChatBean;
import com.jalrodex.im.bean.IMDataCenter;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.utils.DateHelper;
import com.jalrodex.im.utils.EmojiUtil;
import com.jalrodex.im.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

	/**
	 * View type codes returned by getItemViewType and switched on by dynamicCreateView and
	 * ChatViewHolder; each SEND/RECV pair picks the right-hand or left-hand layout of the same
	 * kind.
	 */
	public static final int TYPE_TEXT_SEND = 0;
	public static final int TYPE_TEXT_RECV = 1;
	public static final int TYPE_IMAGE_SEND = 2;
	public static final int TYPE_IMAGE_RECV = 3;
	public static final int TYPE_SOUND_SEND = 4;
	public static final int TYPE_SOUND_RECV = 5;
	public static final int TYPE_VIDEO_SEND = 6;
	public static final int TYPE_VIDEO_RECV = 7;
	public static final int TYPE_GROUP_TIPS = 8;

	private LayoutInflater inflater;
	/**
	 * Kept in display order with the oldest message at index 0, because addHistory prepends. Its
	 * indices serve as playPos and as the neighbour used for time headers.
	 */
	private List<ChatBean> messages = null;
	private Context context;
	/**
	 * Maps user ids to profiles, for sender names and avatars and for the names in group tips. The
	 * adapter holds the caller's map as passed, so later changes to it show up on the next bind.
	 */
	private HashMap<String, IMUserInfo> members;
	private Activity activity;
	private TIMConversationType conversationType;

	private static String TAG = ChatAdapter.class.getSimpleName();

	private static final int ITEM_COUNT = 9;

	/**
	 * True from the moment a clip starts until it completes or stopCurrentPttMedia runs.
	 */
	private boolean mIsVoicePlaying = false;
	/**
	 * Static, so it is shared by every ChatAdapter instance. It is non-null only while a player
	 * exists; stopping or completing releases it and sets it back to null.
	 */
	public static MediaPlayer mPlayer = null;

	/**
	 * Drawable and ImageView of the row currently playing. Stop and completion use them to stop
	 * the animation and put back the idle icon.
	 */
	private AnimationDrawable currentAnimation;
	private ImageView currentPlayingIV;

	public ChatAdapter(Context context, TIMConversationType conversationType, HashMap<String, IMUserInfo> members) {
		super();
		this.context = context;
		this.conversationType = conversationType;
		this.members = members;
		messages = new ArrayList<ChatBean>();
		// The context must be an Activity or this cast throws. The activity is used to start the
		// image and video viewers and to reach the UI thread.
		activity = (Activity) context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only empties the list; the caller must notify the adapter.
	 */
	public void clear() {
		messages.clear();
	}

	/**
	 * Prepends older messages at index 0 and shifts every existing position, playPos with them.
	 * Nothing is notified here.
	 */
	public void addHistory(List<ChatBean> history) {
		this.messages.addAll(0, history);
		playPos += history.size();
	}

	/**
	 * Replaces the whole list without touching playPos or notifying.
	 */
	public void addNew(List<ChatBean> news) {
		this.messages.clear();
		this.messages.addAll(news);
	}


	/**
	 * Returns the ChatBean at that position, typed as Object.
	 */
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so every id shifts when addHistory prepends rows.
		return position;
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}


	@Override
	public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type goes to the holder so it knows which child ids the inflated layout
		// contains.
		return new ChatViewHolder(viewType,dynamicCreateView(parent, viewType));
	}


	@Override
	public void onBindViewHolder(final ChatViewHolder holder, int position) {
		final ChatBean entity = messages.get(position);
		TIMElem elem = entity.getElem();
		// Group tip holders never look up avatar or user name views, so sender handling is skipped
		// for them.
		if (elem.getType()!= TIMElemType.GroupTips){
			final IMUserInfo userInfo = members.get(entity.getSender());
			if (userInfo != null) {
				// The sender's name appears only in group conversations.
				if (conversationType.equals(TIMConversationType.Group)) {
					holder.tvUserName.setText(userInfo.getDisplayUserName());
					holder.tvUserName.setVisibility(View.VISIBLE);
				} else {
					holder.tvUserName.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(userInfo.getAvatar())) {
					Picasso.with(context).load(userInfo.getAvatar()).placeholder(R.drawable.chat_default_avatar).fit().into(holder.avatar);
				} else {
					// Cancelling first stops a Picasso load still pending for this recycled
					// ImageView from replacing the default avatar later.
					Picasso.with(context).cancelRequest(holder.avatar);
					holder.avatar.setImageResource(R.drawable.chat_default_avatar);
				}
				// Rebuilt on every bind so the listener captures this row's user, not the one the
				// holder showed before.
				holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UriDispatcher.getInstance().dispatch(context, "jalrodex://userInfo?userId=" + userInfo.getUserId());
					}
				});
			} else {
				holder.tvUserName.setVisibility(View.GONE);
				Picasso.with(context).cancelRequest(holder.avatar);
				holder.avatar.setImageResource(R.drawable.chat_default_avatar);
				// Clears the listener left by a previous bind, so an unknown sender's avatar opens
				// nothing.
				holder.avatar.setOnClickListener(null);
			}
		}
		// The first row always shows its time. Later rows show it only when
		// DateHelper.LongInterval reports a long enough gap from the row just above; for example,
		// row 5 is compared with row 4.
		if (position == 0) {
			holder.tvSendTime.setText(DateHelper.getStringFormat(entity.getTime()));
			holder.tvSendTime.setVisibility(View.VISIBLE);
		} else if (DateHelper.LongInterval(entity.getTime(), messages.get(position - 1).getTime())) {
			holder.tvSendTime.setText(DateHelper.getStringFormat(entity.getTime()));
			holder.tvSendTime.setVisibility(View.VISIBLE);
		} else {
			holder.tvSendTime.setVisibility(View.GONE);
		}
		Logger.i(TAG, "msg type=" + entity.getType() + ";elem.getType=" + elem.getType());
		// ivMsgStatus exists only in send layouts and is null for received rows and group tips,
		// hence the null checks.
		if (holder.ivMsgStatus != null && entity.getStatus() == TIMMessageStatus.SendFail) {
			holder.ivMsgStatus.setVisibility(View.VISIBLE);
		} else if (holder.ivMsgStatus != null) {
			holder.ivMsgStatus.setVisibility(View.GONE);
		}
		// SNSTips rows use the text layouts (see getItemViewType), so displaySNSTips can rely on
		// tvContent.
		if (elem.getType() == TIMElemType.Text) {
			displayTextMsg(elem, entity.isSelf(), holder, position, entity.getStatus());
		} else if (elem.getType() == TIMElemType.Image) {
			displayPicMsg(elem, entity.isSelf(), entity.getStatus(),holder, position);
		} else if (elem.getType() == TIMElemType.Sound) {
			displayPttMsg(elem, entity.isSelf(),holder, position, entity.getStatus());
		} else if (elem.getType() == TIMElemType.SNSTips) {
			displaySNSTips(elem,holder);
		} else if (elem.getType() == TIMElemType.Video) {
			displayVideoMsg(elem,entity.getStatus(),position,holder);
		}else if (elem.getType()==TIMElemType.GroupTips){
			DisplayGroupTips(elem,holder,position);
		}
	}

	@Override
	public int getItemViewType(int position) {
		ChatBean entity = messages.get(position);
		// SNS tips share the text layouts. Element types not listed fall through to the base
		// class, which returns 0, the TYPE_TEXT_SEND value; onBindViewHolder then fills only the
		// shared parts for them.
		if (entity.getElem().getType() == TIMElemType.Text || entity.getElem().getType() == TIMElemType.SNSTips) {
			return entity.isSelf() ? TYPE_TEXT_SEND : TYPE_TEXT_RECV;
		} else if (entity.getElem().getType() == TIMElemType.Image) {
			return entity.isSelf() ? TYPE_IMAGE_SEND : TYPE_IMAGE_RECV;
		} else if (entity.getElem().getType() == TIMElemType.Sound) {
			return entity.isSelf() ? TYPE_SOUND_SEND : TYPE_SOUND_RECV;
		} else if (entity.getElem().getType() == TIMElemType.Video) {
			return entity.isSelf() ? TYPE_VIDEO_SEND : TYPE_VIDEO_RECV;
		}else if (entity.getElem().getType() == TIMElemType.GroupTips){
			return TYPE_GROUP_TIPS;
		}
		return super.getItemViewType(position);
	}


	/**
	 * The default branch inflates the right-hand text layout, matching the 0 that getItemViewType
	 * returns for unlisted types.
	 */
	private View dynamicCreateView(ViewGroup parent , int viewType) {
			View view ;
		switch (viewType) {
			case TYPE_TEXT_SEND:
				view = inflater.inflate(R.layout.chat_item_text_right, parent, false);
				break;
			case TYPE_TEXT_RECV:
				view = inflater.inflate(R.layout.chat_item_text_left, parent, false);
				break;
			case TYPE_IMAGE_SEND:
				view = inflater.inflate(R.layout.chat_item_pic_right, parent, false);
				break;
			case TYPE_IMAGE_RECV:
				view = inflater.inflate(R.layout.chat_item_pic_left, parent, false);
				break;
			case TYPE_SOUND_SEND:
				view = inflater.inflate(R.layout.chat_item_ptt_right, parent, false);
				break;
			case TYPE_SOUND_RECV:
				view = inflater.inflate(R.layout.chat_item_ptt_left, parent, false);
				break;
			case TYPE_VIDEO_SEND:
				view = inflater.inflate(R.layout.chat_item_video_right,parent,false);
				break;
			case TYPE_VIDEO_RECV:
				view = inflater.inflate(R.layout.chat_item_video_left,parent,false);
				break;
			case TYPE_GROUP_TIPS:
				view = inflater.inflate(R.layout.chat_item_group_tips, parent, false);
				break;
			default:
				view = inflater.inflate(R.layout.chat_item_text_right, parent, false);
				break;
		}
		return view ;
	}

	/**
	 * Only the add-friend subtype sets text here; every other subtype is just logged and tvContent
	 * is not written.
	 */
	private void displaySNSTips(final TIMElem elem , ChatViewHolder chatViewHolder) {
		TIMSNSSystemElem tipsElem = (TIMSNSSystemElem) elem;
		if (tipsElem.getSubType() == TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND) {
			chatViewHolder.tvContent.setText("我通过了你的好友验证请求，现在我们可以开始聊天了");
		} else {
			Logger.d(TAG, "sns tips:" + tipsElem.getSubType());
		}
	}

	/**
	 * 文本消息显示
	 */
	private void displayTextMsg(final TIMElem elem, boolean isSelf, ChatViewHolder chatViewHolder, int position, TIMMessageStatus status) {

		TIMTextElem textElem = (TIMTextElem) elem;
		// The raw text becomes a SpannableString through EmojiUtil, so emoji codes render as
		// images.
		SpannableString spannableString = EmojiUtil.getInstace().getSpannableString(context, textElem.getText());
		chatViewHolder.tvContent.setText(spannableString);
		if (isSelf) {
			// Only the user's own bubble is tinted. SRC_IN keeps the background's shape and alpha
			// and replaces its colour with the fixed one.
			Drawable dr = chatViewHolder.tvContent.getBackground();
			dr.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#B3E45F"), PorterDuff.Mode.SRC_IN));
		}
		// The spinner shows only while the message is still being sent.
		if (status == TIMMessageStatus.Sending) {
			chatViewHolder.pbSending.setVisibility(View.VISIBLE);
		} else {
			chatViewHolder.pbSending.setVisibility(View.GONE);
		}
	}


	/**
	 * Creates any missing parent directories, writes all bytes and closes the stream in finally.
	 * An IOException is only printed, so the caller is not told whether the file was written.
	 */
	private void saveFile(String filePath ,byte[] bytes){
		try {
			File file = new File(filePath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fops = new FileOutputStream(file);
			try {
				fops.write(bytes);
				fops.flush();
			} finally {
				fops.close();
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 图片消息显示
	 */
	private void displayPicMsg(TIMElem e, boolean isSelf, TIMMessageStatus status, final ChatViewHolder holder, int position) {
		// The holder and element are held in finals because the download callbacks and the click
		// listener capture them after this bind returns.
		final TIMImageElem elem = (TIMImageElem) e;
		final ChatViewHolder chatViewHolder = holder;
		Logger.d(TAG, "displayPicMsg:");
		// Hidden first, and its click cleared, so a recycled holder does not keep showing or opening
		// the previous message's picture until this one is decided.
		chatViewHolder.ivContent.setVisibility(View.GONE);
		chatViewHolder.ivContent.setOnClickListener(null);
		// A sending picture shows the placeholder with a spinner and gets no click listener, since
		// that was cleared above.
		if (status == TIMMessageStatus.Sending) {
			chatViewHolder.ivContent.setVisibility(View.VISIBLE);
			chatViewHolder.ivContent.setImageResource(R.drawable.defaultpic);
			chatViewHolder.pbSending.setVisibility(View.VISIBLE);
		} else {
			// A failed send shows the placeholder and returns before any listener is set, so
			// tapping it opens nothing.
			if (status == TIMMessageStatus.SendFail) {
				chatViewHolder.ivContent.setVisibility(View.VISIBLE);
				chatViewHolder.ivContent.setImageResource(R.drawable.defaultpic);
				chatViewHolder.pbSending.setVisibility(View.GONE);
				return;
			} else {
				chatViewHolder.pbSending.setVisibility(View.GONE);
				//本队消息可能包含一张图片的不同尺寸的照片，不一定包含缩略图
				for (final TIMImage image : elem.getImageList()) {
					Logger.d(TAG, "image type: " + image.getType() + " image size: " + image.getSize() + " image height: " + image.getHeight() + " image width: " + image.getWidth());
					// Only the first thumbnail-type image is drawn, through the break below. If
					// the list has no thumbnail, ivContent stays hidden, but the click listener is
					// still set.
					if (image.getType() != TIMImageType.Thumb) {
						continue;
					}
					// Thumbnails are cached at files/TH_IMG/<md5 of uuid>.jpg, so an image already
					// fetched once is read from disk instead of downloaded.
					final String filePath = context.getFilesDir().getAbsolutePath() + "/TH_IMG/" + Md5Util.getStringMD5(image.getUuid()) + ".jpg";
					File thumbFile = new File(filePath);
					if (thumbFile.exists()) {
						chatViewHolder.ivContent.setVisibility(View.VISIBLE);
						chatViewHolder.ivContent.setImageBitmap(ImageUtil.getRightOrientation(filePath));
					} else {
						// On a cache miss the bytes are downloaded. onSuccess saves them, draws
						// the captured holder, and then notifyDataSetChanged rebinds every row, so
						// whichever holder now shows this message reads the new cached file.
						image.getImage(new TIMValueCallBack<byte[]>() {
							@Override
							public void onError(int code, String desc) {
								Logger.e(TAG, "getThumbPic failed. code: " + code + " errmsg: " + desc);
								chatViewHolder.ivContent.setVisibility(View.VISIBLE);
								chatViewHolder.ivContent.setImageResource(R.drawable.defaultpic);
							}//获取失败

							@Override
							public void onSuccess(byte[] img) {
								saveFile(filePath,img);

								chatViewHolder.ivContent.setVisibility(View.VISIBLE);
								chatViewHolder.ivContent.setImageBitmap(ImageUtil.getRightOrientation(filePath));
								ChatAdapter.this.notifyDataSetChanged();
							}//获取成功
						});
					}
					break;
				}
				// Tapping the picture opens the original image, which is cached separately from
				// the thumbnail.
				holder.ivContent.setClickable(true);
				holder.ivContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						for (final TIMImage image : elem.getImageList()) {
							Logger.d(TAG, "image type: " + image.getType() + " image size " + image.getSize() + " image height " + image.getHeight() + " image width " + image.getWidth());
							// Only the first original-type image is used. It is cached under
							// ORG_IMG with the same MD5-of-uuid naming and opened in
							// BrowserImageActivity as a one-item list at index 0.
							if (image.getType() != TIMImageType.Original) {
								continue;
							}
							final String filePath = context.getFilesDir().getAbsolutePath() + "/ORG_IMG/" + Md5Util.getStringMD5(image.getUuid()) + ".jpg";
							File orgFile = new File(filePath);
							if (orgFile.exists()) {
								ArrayList<String> urls = new ArrayList<>();
								urls.add(filePath);
								Intent intent = new Intent(activity, BrowserImageActivity.class);
								intent.putExtra("filePath", urls);
								intent.putExtra("position", 0);
								activity.startActivity(intent);
							} else {
								// On a miss the original is downloaded first. Failure shows a
								// toast with the error code; success saves the file and then opens
								// the viewer.
								image.getImage(new TIMValueCallBack<byte[]>() {
									@Override
									public void onError(int code, String desc) {
										Logger.e(TAG, "getOriginPic failed. code: " + code + " errmsg: " + desc);
										XMToast.makeText("获取原图失败。 code: " + code + " errmsg: " + desc, Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(byte[] data) {
										Logger.d(TAG, "getOriginPic success. data size: " + data.length);
										saveFile(filePath,data);
										ArrayList<String> urls = new ArrayList<>();
										urls.add(filePath);
										Intent intent = new Intent(activity, BrowserImageActivity.class);
										intent.putExtra("filePath", urls);
										intent.putExtra("position", 0);
										activity.startActivity(intent);
									}
								});
							}
							break;
						}
					}
				});
			}
		}
	}


	/**
	 * Expects currentAnimation and currentPlayingIV to have been set by a started clip. Both calls
	 * in this class run only while mIsVoicePlaying is true. bSelf picks which idle icon the
	 * stopped row gets back.
	 */
	private void stopCurrentPttMedia(boolean bSelf) {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		currentAnimation.stop();
		if (bSelf) {
			currentPlayingIV.setImageResource(R.drawable.skin_aio_ptt_record_user_nor);
		} else {
			currentPlayingIV.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
		}
		mIsVoicePlaying = false;
	}

	/**
	 * List index of the row whose clip is playing, not a message identity. Together with
	 * mIsVoicePlaying it lets a rebind restore the playing animation. addHistory shifts every
	 * index and moves playPos along, e.g. 20 rows plus 10 prepended moves old row 0 to 10.
	 */
	private int playPos = 0;

	/**
	 * Whether the playing clip is the user's own; its row's idle icon depends on it.
	 */
	private boolean playingSelf;

	/**
	 * 语音消息显示
	 */
	private void displayPttMsg(TIMElem e, final boolean isSelf,final ChatViewHolder holder, final int position, TIMMessageStatus status) {
		final TIMSoundElem elem = (TIMSoundElem) e;
		final boolean bSelf = isSelf;
		// Shows the clip duration followed by a single quote mark.
		holder.tvContent.setText(elem.getDuration() + "'");
		final ImageView im = holder.ivContent;
		// When the playing row is rebound, possibly into a different holder, currentPlayingIV is
		// pointed at this holder's image and a fresh animation is started, so a later stop or
		// completion updates the visible view.
		if (position == playPos && mIsVoicePlaying) {
			currentPlayingIV = im;
			currentAnimation = null;
			AnimationDrawable ani = (AnimationDrawable) context.getResources().getDrawable(isSelf ? R.drawable.mystop : R.drawable.stop);
			im.setImageDrawable(ani);
			ani.start();
			currentAnimation = ani;
		} else {
			// Idle icons differ between the user's own clips and those of others.
			if (bSelf) {
				im.setImageResource(R.drawable.skin_aio_ptt_record_user_nor);
			} else {
				im.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
			}
		}
		if (isSelf) {
			Drawable dr = holder.rlPttContent.getBackground();
			dr.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#B3E45F"), PorterDuff.Mode.SRC_IN));
		}
		// A tap on the playing row stops it. A tap on any other row fetches that clip and plays
		// it, stopping the current one first.
		holder.rlPttContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == playPos && mIsVoicePlaying) {
					stopCurrentPttMedia(bSelf);
				} else {
					elem.getSound(new TIMValueCallBack<byte[]>() {
						@Override
						public void onError(int code, String desc) {//获取语音失败
							Logger.e(TAG, "getSound failed. code: " + code + " errmsg: " + desc);
						}

						@Override
						public void onSuccess(final byte[] bytes) {//将音频保存到本地
							Logger.d(TAG, " getSound succ");
							// Writing the file, building the player and changing views all run on
							// the UI thread, by way of runOnUiThread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// One fixed temp file is reused for every clip, so each
									// playback overwrites the previous clip's bytes.
									String filePath = context.getFilesDir().getAbsolutePath() + "/ptt/tmp_ptt.amr";
									try {
										File file = new File(filePath);
										if (!file.getParentFile().exists()) {
											file.getParentFile().mkdirs();
										}
										FileOutputStream fops = new FileOutputStream(file);
										try {
											fops.write(bytes);
											fops.flush();
										} finally {
											fops.close();
										}
										Logger.d(TAG, "voice status:" + mIsVoicePlaying);
										// The clip being replaced is stopped with its own
										// playingSelf flag, so its row gets the correct idle icon,
										// not this row's.
										if (mIsVoicePlaying) {
											stopCurrentPttMedia(playingSelf);
										}
										mPlayer = new MediaPlayer();
										mPlayer.setDataSource(filePath);
										// prepare() is synchronous and throws IOException when the
										// file cannot be played; that is handled by the catch
										// below.
										mPlayer.prepare();
										mPlayer.start();

										mIsVoicePlaying = true;
										AnimationDrawable animateDrawable = (AnimationDrawable) context.getResources().getDrawable(isSelf ? R.drawable.mystop : R.drawable.stop);
										currentPlayingIV = im;
										currentAnimation = animateDrawable;
										// Position and sender flag are recorded so a later tap on
										// this row toggles it off and a rebind restores its
										// animation.
										playPos = position;
										playingSelf = bSelf;
										im.setImageDrawable(animateDrawable);
										Logger.d(TAG, "anmination status:" + position + ":" + animateDrawable.isRunning());
										currentAnimation.start();
										// On natural completion the flag is cleared, the player
										// released, and the row reset using this clip's bSelf.
										mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
												mIsVoicePlaying = false;
												if (mPlayer != null) {
													mPlayer.release();
													mPlayer = null;
												}
												currentAnimation.stop();
												if (bSelf) {
													currentPlayingIV.setImageResource(R.drawable.skin_aio_ptt_record_user_nor);
												} else {
													currentPlayingIV.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
												}
											}
										});
									} catch (IllegalArgumentException e) {
										Logger.e(TAG, "ptt paly  failed" + e.toString());
									} catch (IOException e) {
										Logger.e(TAG, "ptt paly  failed" + e.toString());
										// A player that failed to prepare is released; a clip still playing is left.
										if (!mIsVoicePlaying && mPlayer != null) {
											mPlayer.release();
											mPlayer = null;
										}
									}
								}
							});
						}
					});
				}
			}
		});
		// pbSending was found by the holder's shared lookup, so sound layouts also show the
		// sending spinner.
		if (status == TIMMessageStatus.Sending) {
			holder.pbSending.setVisibility(View.VISIBLE);
		} else {
			holder.pbSending.setVisibility(View.GONE);
		}
	}

	/**
	 * 视频消息显示
	 */
	private void displayVideoMsg(TIMElem e,TIMMessageStatus status,int position,final ChatViewHolder holder) {
		final TIMVideoElem elem = (TIMVideoElem) e;
		final ChatViewHolder chatViewHolder = holder;
		// A recycled holder must not keep playing the previous message's video.
		chatViewHolder.ivContent.setOnClickListener(null);
		if (status == TIMMessageStatus.Sending) {
			chatViewHolder.ivContent.setVisibility(View.VISIBLE);
			chatViewHolder.ivContent.setImageResource(R.drawable.defaultpic);
			chatViewHolder.pbSending.setVisibility(View.VISIBLE);
		} else {
			if (status == TIMMessageStatus.SendFail) {
				chatViewHolder.ivContent.setVisibility(View.VISIBLE);
				chatViewHolder.ivContent.setImageResource(R.drawable.defaultpic);
				chatViewHolder.pbSending.setVisibility(View.GONE);
				return;
			} else {
				chatViewHolder.pbSending.setVisibility(View.GONE);
				//获取视频快照信息
				final TIMSnapshot snap = elem.getSnapshotInfo();
				//快照下载路径
				final String path = IMDataCenter.getVideoDir();
				// The snapshot is cached in the video directory as <md5 of snapshot uuid>.jpg.
				// snap.getImage downloads directly to that path.
				final String filePath = path + Md5Util.getStringMD5(snap.getUuid()) + ".jpg";

				File thumbFile = new File(filePath);
				if (thumbFile.exists()) {
					chatViewHolder.ivContent.setVisibility(View.VISIBLE);
					chatViewHolder.ivContent.setImageBitmap(ImageUtil.getRightOrientation(filePath));
				} else {
					//下载快照
					snap.getImage(filePath, new TIMCallBack() {
						@Override
						public void onError(int code, String desc) {
							Logger.e(TAG, "getThumbPic failed. code: " + code + " errmsg: " + desc);
							chatViewHolder.ivContent.setVisibility(View.VISIBLE);
							chatViewHolder.ivContent.setImageResource(R.drawable.defaultpic);
						}//获取视频快照失败

						@Override
						public void onSuccess() {
							Logger.d(TAG, "get video thumb image succ");
							chatViewHolder.ivContent.setVisibility(View.VISIBLE);
							chatViewHolder.ivContent.setImageBitmap(ImageUtil.getRightOrientation(filePath));
							// Rebinding all rows lets whichever holder now shows this message pick
							// up the downloaded snapshot.
							ChatAdapter.this.notifyDataSetChanged();
						}//获取视频快照成功
					});
				}
				holder.ivContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TIMVideo video = elem.getVideoInfo();
						String typeName;
						//获取视频类型
						if (video.getType().equals("THREE_GPP")) {
							typeName = ".3gp";
						} else if (video.getType().equals("MOV")) {
							typeName = ".mov";
						} else if (video.getType().equals("mp4")) {
							typeName = ".mp4";
						} else {
							Logger.e(TAG, "error format:" + video.getType());
							return;
						}
						// The video is cached in the same directory as its snapshot, named from
						// the video's uuid and the chosen extension, and played by
						// DisplayVideoActivity.
						final String filePath = IMDataCenter.getVideoDir() + Md5Util.getStringMD5(video.getUuid()) + typeName;
						File orgFile = new File(filePath);
						if (orgFile.exists()) {//如果存在
							Intent intent = new Intent(activity, DisplayVideoActivity.class);
							intent.putExtra("filePath", filePath);
							activity.startActivity(intent);
						} else {
							//下载视频
							video.getVideo(filePath, new TIMCallBack() {
								@Override
								public void onError(int code, String desc) {
									Logger.e(TAG, "get video failed. code: " + code + " errmsg: " + desc);
									XMToast.makeText("获取视频失败。 code: " + code + " errmsg: " + desc, Toast.LENGTH_SHORT).show();
								}//获取视频失败

								@Override
								public void onSuccess() {
									Logger.d(TAG, "get video success.");
									Intent intent = new Intent(activity, DisplayVideoActivity.class);
									intent.putExtra("filePath", filePath);
									activity.startActivity(intent);
								}//获取视频成功
							});
						}
					}
				});
			}
		}
	}

	/**
	 * 群提示消息显示
	 */
	private void DisplayGroupTips(TIMElem elem,ChatViewHolder chatViewHolder,int position){
		// Builds one line of text from the tip type. The operator and listed users are named
		// through members, and an id missing from members adds an empty name.
		TIMGroupTipsElem tipsElem = (TIMGroupTipsElem)elem;
		String strTmp = new String();
		Logger.i(TAG,"DisplayGroupTips:"+tipsElem.getOpUser()+":"+tipsElem.getTipsType());
		String strOpUser = members.get(tipsElem.getOpUser())==null ?"":members.get(tipsElem.getOpUser()).getDisplayUserName();
		// Join example: operator Ann with users Bo and Cy gives "Ann邀请Bo,Cy加入了群聊". Commas go
		// between names, never after the last one.
		if (tipsElem.getTipsType() == TIMGroupTipsType.Join){
			strTmp += strOpUser+"邀请";
			for (int i=0; i<tipsElem.getUserList().size();i++){
				strTmp += members.get(tipsElem.getUserList().get(i))==null ? "" : members.get(tipsElem.getUserList().get(i)).getDisplayUserName();
				if (i != tipsElem.getUserList().size()-1){
					strTmp +=",";
				}
			}
			strTmp+="加入了群聊";
		}else if (tipsElem.getTipsType()==TIMGroupTipsType.ModifyGroupInfo){
			strTmp += strOpUser;
			for (int i=0; i<tipsElem.getGroupInfoList().size();i++){
				TIMGroupTipsElemGroupInfo info = tipsElem.getGroupInfoList().get(i);
				Logger.d(TAG,info.getType()+":"+info.getContent());
				if (info.getType()== TIMGroupTipsGroupInfoType.ModifyName){
					strTmp+="修改群名称为";
				}else if (info.getType()== TIMGroupTipsGroupInfoType.ModifyIntroduction){
					strTmp+="修改群简介为";
				}else if (info.getType()==TIMGroupTipsGroupInfoType.ModifyNotification){
					strTmp+="修改群公告为";
				}else {
					strTmp+="修改群资料为";
				}
				strTmp+=info.getContent();

			}
		}else if (tipsElem.getTipsType()==TIMGroupTipsType.Quit){
			strTmp += strOpUser+"退出群聊";
		}else if (tipsElem.getTipsType()==TIMGroupTipsType.Kick){
			// Kick tips list only the removed users and do not name the operator.
			for (int i=0; i<tipsElem.getUserList().size();i++){
				strTmp += members.get(tipsElem.getUserList().get(i))==null ? "" :  members.get(tipsElem.getUserList().get(i)).getDisplayUserName();
				if (i != tipsElem.getUserList().size()-1){
					strTmp +=",";
				}
			}
			strTmp += "被踢出群";
		}else if (tipsElem.getTipsType()== TIMGroupTipsType.SetAdmin){
			strTmp += strOpUser+"设置";
			for (int i=0; i<tipsElem.getUserList().size();i++){
				strTmp += members.get(tipsElem.getUserList().get(i))==null ? "" : members.get(tipsElem.getUserList().get(i)).getDisplayUserName();
				if (i != tipsElem.getUserList().size()-1){
					strTmp +=",";
				}
			}
			strTmp +="为管理员";
		}else if (tipsElem.getTipsType()==TIMGroupTipsType.CancelAdmin){
			strTmp += strOpUser+"取消";
			for (int i=0; i<tipsElem.getUserList().size();i++){
				strTmp += members.get(tipsElem.getUserList().get(i))==null ? "" : members.get(tipsElem.getUserList().get(i)).getDisplayUserName();
				if (i != tipsElem.getUserList().size()-1){
					strTmp +=",";
				}
			}
			strTmp +="管理员身份";
		}else if (tipsElem.getTipsType()==TIMGroupTipsType.ModifyMemberInfo){
			strTmp += strOpUser+"禁言";
			for (int i=0; i<tipsElem.getUserList().size();i++){
				strTmp += members.get(tipsElem.getUserList().get(i))==null ? "" : members.get(tipsElem.getUserList().get(i)).getDisplayUserName();
				if (i != tipsElem.getUserList().size()-1){
					strTmp +=",";
				}
			}
		}
		chatViewHolder.tvContent.setText(strTmp);
	}

	/**
	 * Which fields get looked up depends on the view type; fields a layout lacks stay null. Bind
	 * code may only touch the fields that its view type provides.
	 */
	public static class ChatViewHolder extends RecyclerView.ViewHolder{

		public TextView tvContent;
		public TextView tvUserName;
		public ImageView ivMsgStatus;
		public TextView tvSendTime;
		public ImageView ivContent;
		public ImageView avatar;
		public ProgressBar pbSending;
		public RelativeLayout rlPttContent;
		public RelativeLayout rl_pic_new_content;

		public ChatViewHolder(int viewType,View itemView) {
			super(itemView);

			tvSendTime = (TextView) itemView.findViewById(R.id.tv_sendtime);
			// Group tip layouts supply only the time and content views.
			if(viewType == TYPE_GROUP_TIPS){
				tvContent = (TextView)itemView.findViewById(R.id.tv_msg_content);
				return ;
			}
			avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
			tvUserName = (TextView) itemView.findViewById(R.id.tv_username);
			// Looked up for every type except group tips; the image branch repeats the lookup with
			// the same id.
			pbSending = (ProgressBar)itemView.findViewById(R.id.pb_status);
			if(viewType==TYPE_TEXT_SEND||viewType==TYPE_IMAGE_SEND||viewType==TYPE_VIDEO_SEND||viewType==TYPE_SOUND_SEND){
				ivMsgStatus = (ImageView) itemView.findViewById(R.id.iv_msg_status);

			}
			if(viewType == TYPE_TEXT_SEND || viewType==TYPE_TEXT_RECV){
				tvContent = (TextView) itemView.findViewById(R.id.tv_chatcontent);
				// The text can be selected. The long-click handler performs a click and returns
				// false, which leaves the long click unconsumed so the TextView's own handling,
				// such as starting a selection, still runs.
				tvContent.setTextIsSelectable(true);
				tvContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						v.performClick();
						return false;
					}
				});
				return ;
			}
			if(viewType==TYPE_IMAGE_RECV || viewType == TYPE_IMAGE_SEND){
				ivContent = (ImageView) itemView.findViewById(R.id.iv_chat_item_content);
				rl_pic_new_content = (RelativeLayout)itemView.findViewById(R.id.rl_pic_new_content);
				pbSending = (ProgressBar)itemView.findViewById(R.id.pb_status);
				return ;
			}

			// Sound layouts reuse tvContent for the duration label and ivContent for the play
			// icon; rlPttContent is the tappable bubble.
			if(viewType==TYPE_SOUND_SEND || viewType==TYPE_SOUND_RECV){
				tvContent = (TextView) itemView.findViewById(R.id.tv_total_time);
				ivContent = (ImageView) itemView.findViewById(R.id.iv_chat_item_content);
				rlPttContent = (RelativeLayout)itemView.findViewById(R.id.rl_chat_item_content);
				return ;
			}

			// Video layouts have no tvContent; displayVideoMsg uses only ivContent and pbSending.
			if(viewType == TYPE_VIDEO_SEND || viewType==TYPE_VIDEO_RECV){
				ivContent = (ImageView) itemView.findViewById(R.id.iv_chat_item_content);
				rl_pic_new_content = (RelativeLayout)itemView.findViewById(R.id.rl_pic_new_content);
				return ;
			}

		}
	}

}
