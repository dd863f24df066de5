/*
 * Shows a share screen where the user edits a status, optionally with a picture preview,
 * emoticons, topic and @ placeholders and a location fix, and then posts it to the platform chosen
 * by SnsParams.TO. onCreate reads what to share from the static SnsParams fields and wires the
 * widgets, and onStart fills in the account nickname and the location switch. Worker threads only
 * set fields and post messages to handlers created on the main thread, which then update the
 * views. Sending validates the text, runs the authorization flow first when no uid is stored, then
 * finishes the screen and posts from a background thread. The result is reported by toasts or by
 * the static DataSendCallbackListener. The static eText, setting and templateUpdated fields let
 * the static templateUpdatedHandler apply a default template whether it arrives before or after
 * the screen is built.
 */
package com.umeng.api.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.api.common.ImageAdapter;
import com.umeng.api.common.Util;
import com.umeng.api.sns.LocationAgent;
import com.umeng.api.sns.Manager;
import com.umeng.api.sns.SnsParams;
import com.umeng.api.sns.SnsParams.INFOR_TYPE;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.OauthCallbackListener;
import com.umeng.api.sns.UMSnsService.RETURN_STATUS;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

/**
 * 友盟社会化组件更新状态界面
 */
public class UpdateStatusActivity extends Activity {

	private static final String LOG_TAG = UpdateStatusActivity.class.getName();

	private Button btnSend;
	private Button btnTopic;
	private Button btnFrom;
	private Button btnFaces;
	/**
	 * Static so the static templateUpdatedHandler can reach the edit box. The most recently
	 * created instance owns it until it is destroyed.
	 */
	private static EditText eText = null;
	private TextView tvWordCount;
	private TextView tvNickName;
	private TextView tvTitle;
	private GridView gridView;
	private ImageView imgPicture;

	/**
	 * Set to 1 right after the topic placeholder is inserted, and reset to 0 by any later text
	 * change; doUpdateBackground refuses to send while it is 1.
	 */
	private int topic = 0;
	/**
	 * Becomes 1 once any emoticon is inserted and is never reset, so from then on sending converts
	 * the edit box to HTML before filtering it.
	 */
	private int flagFace = 0;
	/**
	 * Decoded copy of SnsParams.PICTURE used only for the preview; the upload sends the raw bytes,
	 * and the result handler recycles this bitmap.
	 */
	private Bitmap bitmap = null;

	private String newStatus;
	private DisplayMetrics metrics;
	/**
	 * Written by the upload thread and read by handler only after that thread posts its message,
	 * so the value is set before it is read.
	 */
	private UMSnsService.RETURN_STATUS flag;
	private UMSNSException catchedException;

	private String nickName = null;

	/**
	 * Resource names resolved at run time through Util.getIdByReflection and
	 * Util.getResourceString, so each must match a layout, id or string name in the app's
	 * resources.
	 */
	private String strSend = "btnSend";
	private String strTopic = "btnTopic";
	private String strFrom = "btnFrom";
	private String strEditText = "edit";
	private String strWordCount = "wordCount";
	private String strNickName = "nickName";
	private String strTitle = "title";
	private String strFaces = "btnFaces";
	private String strGridView = "gridView";
	private String strImgPicture = "image";
	private String strContentView = "umeng_share_update";
	private String toastImgLoadFailed = "umeng_share_update_imgLoadFailed";
	private String toastContentEmpty = "umeng_share_update_contentEmpty";
	private String toastEditTopic = "umeng_share_update_uneditTopic";
	private String toastUpdated = "umeng_share_update_updated";
	private String toastRepeated = "umeng_share_update_repeated";
	private String toastFileToLarge = "umeng_share_update_fileToLarge";
	private String toastNetworkUnavailable = "umeng_share_update_networkUnavailable";
	private String toastExtendSendLimit = "umeng_share_update_extendsSendLimit";
	private String toastMsgLenExtendLimit = "umeng_share_update_msgLengthExtendsLimit";

	/**
	 * Static so templateUpdatedHandler can read the default messages; onCreate assigns it from the
	 * "SNS" preferences.
	 */
	private static SharedPreferences setting = null;

	/**
	 * Copied from UMSnsService.mShareListener in onCreate; when non-null, send results go to it
	 * instead of being shown as toasts.
	 */
	private static UMSnsService.DataSendCallbackListener mDataSendListener = null;

	/**
	 * 0 until a template message arrives, 2 when it arrived with no screen ready, and 1 once it
	 * has been applied to the edit box.
	 */
	private static int templateUpdated = 0;

	private ImageAdapter mEmoticonAdapter;

	/**
	 * View names looked up by reflection for the location progress bar, the address text and the
	 * on/off switch.
	 */
	private static final String LocationProgressbarName = "locating_progressbar";
	private static final String LocationAddressTextViewName = "location_addr";
	private static final String LocationSwitchButtonName = "btnLocationSwitch";

	private View locationProgressbar;
	private TextView locationText;
	private View btnLocation;
	private Handler mLocationAgentHandler;

	/**
	 * Tracks the switch state; a fix that arrives while this is false is dropped.
	 */
	private boolean mLocationEnabled = false;

	/**
	 * Non-null only while location is on and a fix has arrived; it is read by the upload thread
	 * and sent with the status.
	 */
	private Location mLocation = null;

	/**
	 * 处理待分享图片加载回调，成功则显示在操作界面，失败则弹出相应的Toast
	 */
	private Handler imageLoadedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is the only one the decoding thread posts, whether or not decoding worked.
			if (msg.what == 1) {
				if (bitmap == null) {
					Toast toast = Toast.makeText(UpdateStatusActivity.this,
							Util.getResourceString(UpdateStatusActivity.this,
									toastImgLoadFailed), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 150);
					toast.show();
				} else {
					imgPicture.setImageBitmap(bitmap);
					imgPicture.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * 主线程中实现Handler对象，用于更改编辑界面中默认内容
	 */
	public static Handler templateUpdatedHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (setting == null || eText == null) {
					// The screen is not built yet, or was closed, so this is only recorded as 2. A
					// template screen's onCreate resends message 1 once setting and eText are
					// assigned.
					templateUpdated = 2;
				} else {
					templateUpdated = 1;
					// The preference key is picked by platform, so SINA reads "sina_default_msg";
					// any other SnsParams.TO value leaves the text as it is.
					if (SnsParams.TO == SHARE_TO.RENR) {
						eText.setText(setting.getString("renr_default_msg", null));
					} else if (SnsParams.TO == SHARE_TO.SINA) {
						eText.setText(setting.getString("sina_default_msg", null));
					} else if (SnsParams.TO == SHARE_TO.TENC) {
						eText.setText(setting.getString("tenc_default_msg", null));
					}
					// Replaces the "正在更新..." hint that onCreate shows while it waits for the
					// template.
					eText.setHint("说点什么...");
				}
			}
		}
	};

	/**
	 * 处理用户昵称加载回调，成功则设置到操作界面并保存，失败则显示“获取失败”
	 */
	private Handler updateNickNameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// A null nickName means the fetch in onStart failed. A success is saved under the
				// platform's nick key, so the next onStart reads it through getNickName and skips
				// the network fetch.
				if (nickName != null) {
					tvNickName.setText("当前账号: " + nickName);
					SharedPreferences settings = getSharedPreferences(
							"SNS", Context.MODE_PRIVATE);
					if (SnsParams.TO == SHARE_TO.RENR) {
						settings.edit().putString("renr_nick", nickName).commit();
					} else if (SnsParams.TO == SHARE_TO.SINA) {
						settings.edit().putString("sina_nick", nickName).commit();
					} else if (SnsParams.TO == SHARE_TO.TENC) {
						settings.edit().putString("tenc_nick", nickName).commit();
					}
				} else {
					tvNickName.setText("当前账号：获取失败");
				}
			}
		}
	};

	/**
	 * 输入内容监听，更新剩余字数
	 */
	private TextWatcher watcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit clears the topic flag, including the insertion of the topic placeholder
			// itself. The topic button sets the flag to 1 only after inserting, so the flag holds
			// until the user types over the selected prompt.
			topic = 0;
			// Remaining characters are the maximum minus the counted length of the HTML form of
			// the text, so inserted emoticon images count too; a negative number tells the user
			// the text is over the limit.
			int tmp = SnsParams.SNS_MAX_STATUSLENGTH - Util.countContentLength(Html.toHtml(
					eText.getText()));
			tvWordCount.setText(tmp + "");
		}
	};

	/**
	 * Result handler for executeUpdateBackground: message 1 means the update returned the status
	 * stored in flag, and -1 means catchedException holds the failure.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With no external listener, results become toasts and exceptions go to
			// Manager.catchedException; otherwise both are passed to the listener together with
			// the target platform.
			if (mDataSendListener == null) {
				if (msg.what == 1) {
					if (flag == RETURN_STATUS.UPDATED) {
						Toast toast = Toast.makeText(getApplicationContext(),
								Util.getResourceString(UpdateStatusActivity.this,
										toastUpdated), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 150);
						toast.show();
					} else if (flag == RETURN_STATUS.REPEATED) {
						Toast toast = Toast.makeText(getApplicationContext(),
								Util.getResourceString(UpdateStatusActivity.this,
										toastRepeated), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 150);
						toast.show();
					} else if (flag == RETURN_STATUS.FILE_TO_LARGE) {
						Toast toast = Toast.makeText(getApplicationContext(),
								Util.getResourceString(UpdateStatusActivity.this,
										toastFileToLarge), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 150);
						toast.show();
					} else if (flag == RETURN_STATUS.SEND_TIME_EXTENDS_LIMIT) {
						Toast toast = Toast.makeText(getApplicationContext(),
								Util.getResourceString(UpdateStatusActivity.this,
										toastExtendSendLimit), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 150);
						toast.show();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								Util.getResourceString(UpdateStatusActivity.this,
										toastNetworkUnavailable),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 150);
						toast.show();
					}
				} else if (msg.what == -1) {
					Manager.catchedException(catchedException);
				}
			} else {
				if (msg.what == 1) {
					mDataSendListener.onDataSendFinished(flag, SnsParams.TO);
				} else if (msg.what == -1) {
					mDataSendListener.onDataSendFailedWithException(
							catchedException, SnsParams.TO);
				}
			}
			// 如果图片存在，回收以释放内存空间
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView, or the window feature cannot be changed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(Util.getIdByReflection(this, "layout", strContentView));

		btnSend = (Button) findViewById(Util.getIdByReflection(this, "id",
				strSend));
		eText = (EditText) findViewById(Util.getIdByReflection(this, "id",
				strEditText));
		eText.setKeepScreenOn(true);
		gridView = (GridView) findViewById(Util.getIdByReflection(this, "id",
				strGridView));
		btnFaces = (Button) findViewById(Util.getIdByReflection(this, "id",
				strFaces));
		tvWordCount = (TextView) findViewById(Util.getIdByReflection(this, "id",
				strWordCount));
		tvTitle = (TextView) findViewById(Util.getIdByReflection(this, "id",
				strTitle));

		// The watcher is attached before the text is set below, so the later setText calls update
		// the remaining-count label. The label itself starts at the full maximum.
		eText.addTextChangedListener(watcher);
		tvWordCount.setText(SnsParams.SNS_MAX_STATUSLENGTH + "");

		tvNickName = (TextView) findViewById(Util.getIdByReflection(this, "id",
				strNickName));

		locationProgressbar = findViewById(Util.getIdByReflection(this, "id",
				LocationProgressbarName));
		locationText = (TextView) findViewById(Util.getIdByReflection(this,
				"id", LocationAddressTextViewName));
		btnLocation = findViewById(Util.getIdByReflection(this, "id",
				LocationSwitchButtonName));

		// All three location views start hidden, and onStart decides whether the switch is shown.
		locationProgressbar.setVisibility(View.GONE);
		locationText.setVisibility(View.GONE);
		btnLocation.setVisibility(View.GONE);

		// Read once per creation, so a listener set later does not affect this screen.
		mDataSendListener = UMSnsService.mShareListener;

		setting = getSharedPreferences("SNS", Context.MODE_PRIVATE);

		// This must stay after both eText and setting are assigned. Otherwise the replayed message
		// would again find a null and only record 2. A screen without a template keeps its text.
		if (SnsParams.USINGTEMPLATE && templateUpdated == 2) {// 模板在界面创建之前已更新，此时重新应用到编辑框
			UpdateStatusActivity.templateUpdatedHandler.sendEmptyMessage(1);
		}

		/** Set activity titile */
		if (SnsParams.TO == SHARE_TO.RENR) {
			tvTitle.setText("分享到人人网");
		} else if (SnsParams.TO == SHARE_TO.SINA) {
			tvTitle.setText("分享到新浪微博");
		} else if (SnsParams.TO == SHARE_TO.TENC) {
			tvTitle.setText("分享到腾讯微博");
		}

		// The density is used to size emoticon drawables at 22 dp, for example 44 px square at
		// density 2.0.
		metrics = getResources().getDisplayMetrics();

		if (SnsParams.TYPE == INFOR_TYPE.PICTURE) {
			imgPicture = (ImageView) findViewById(Util.getIdByReflection(this,
					"id", strImgPicture));
			imgPicture.setVisibility(View.VISIBLE);
			Thread img = new Thread(new Runnable() {
				public void run() {
					// Decoding runs off the UI thread. decodeByteArray yields null for undecodable
					// bytes, which imageLoadedHandler reports with the load-failed toast.
					bitmap = BitmapFactory.decodeByteArray(SnsParams.PICTURE,
							0, SnsParams.PICTURE.length);
					imageLoadedHandler.sendEmptyMessage(1);
				}
			});
			img.start();
		}

		// Initial text from the caller; doUpdateBackground overwrites it with the edited text at
		// send time.
		newStatus = SnsParams.STATUS;

		// In template mode the box stays empty with a "正在更新..." hint until templateUpdatedHandler
		// fills it. Otherwise the caller's status is appended to the current text, which is empty
		// at this point.
		if (SnsParams.USINGTEMPLATE) {
			eText.setText("");
			eText.setHint("正在更新...");
		} else {
			if (newStatus.length() != 0) {
				eText.setText(eText.getText().toString() + newStatus);
			}
		}

		mEmoticonAdapter = new ImageAdapter(this, SnsParams.TO);

		/**
		 * 初始化展示表情的gridview，并设置item点击回调
		 */
		gridView.setAdapter(mEmoticonAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The img tag's source is a drawable resource id written as a decimal string, so
				// parseInt turns it back into that id.
				Html.ImageGetter imageGetter = new Html.ImageGetter() {

					public Drawable getDrawable(String source) {
						int id = Integer.parseInt(source);
						Drawable d = getResources().getDrawable(id);
						d.setBounds(0, 0, (int) (22 * metrics.density),
								(int) (22 * metrics.density));
						return d;
					}
				};
				eText.setFocusable(true);
				// Builds a spanned image for the tapped cell's drawable id and inserts it at the
				// cursor, then hides the grid.
				CharSequence cs = Html.fromHtml("<img src='"
						+ ImageAdapter.mDrawableIds[position] + "'/>",
						imageGetter, null);
				int cursor = eText.getSelectionStart();
				eText.getText().insert(cursor, cs);
				flagFace = 1;
				gridView.setVisibility(View.GONE);
			}
		});

		/**
		 * 表情按钮按下回调，切换gridview的显示/隐藏状态
		 */
		btnFaces.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (gridView.getVisibility() == View.GONE) {
					gridView.setVisibility(View.VISIBLE);
				} else {
					gridView.setVisibility(View.GONE);
				}
			}
		});

		btnTopic = (Button) findViewById(Util.getIdByReflection(this, "id",
				strTopic));
		btnFrom = (Button) findViewById(Util.getIdByReflection(this, "id",
				strFrom));

		/**
		 * 话题按钮按下回调，在光标处插入话题模板并选中其中的提示文字
		 */
		btnTopic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (gridView.getVisibility() == View.VISIBLE) {
					gridView.setVisibility(View.GONE);
				}
				eText.setFocusable(true);
				int cursor = eText.getSelectionStart();
				// Inserts seven characters; selecting cursor+1 to cursor+6 covers the
				// five-character prompt between the two # marks, so typing replaces it. For
				// example, at cursor 0 it selects indices 1 to 5.
				eText.getText().insert(cursor, "#请输入话题#");
				Editable etable = eText.getText();
				Selection.setSelection(etable, cursor + 1, cursor + 6);
				// Set after the insertion, because the insertion's own onTextChanged resets topic
				// to 0.
				topic = 1;
			}
		});

		/**
		 * At按钮按下回调，在光标处插入@模板并选中其中的提示文字
		 */
		btnFrom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (gridView.getVisibility() == View.VISIBLE) {
					gridView.setVisibility(View.GONE);
				}
				eText.setFocusable(true);
				int cursor = eText.getSelectionStart();
				eText.getText().insert(cursor, "@请输入姓名");
				Editable etable = eText.getText();
				// Selects the five-character prompt after the @. Unlike the topic button, this
				// does not set a flag, so an unedited prompt can be sent.
				Selection.setSelection(etable, cursor + 1, cursor + 6);
			}
		});

		/**
		 * 至于发送按钮，则对内容进行检测，若不符合规则提示编辑，符合规则则检查登录，登录则关闭界面并抛到后台更新，失败反馈到设定handler中
		 */
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				doUpdateBackground();
			}
		});

		// Every location message hides the progress bar and re-enables the switch. Case 1 keeps
		// the fix that is sent with the update while location is on, and cases 2 and 21 show an
		// address string.
		mLocationAgentHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				locationProgressbar.setVisibility(View.GONE);
				locationText.setVisibility(View.VISIBLE);
				btnLocation.setEnabled(true);
				switch (msg.what) {
				case 1:
					Location loc = (Location) msg.obj;
					// If the user switched location off while locating, the late fix is discarded.
					mLocation = mLocationEnabled ? loc : null;
					Log.i(LOG_TAG, "locationHandler: LocationAgent.UPDATE_LATLNG "
							+ loc.toString());
					break;
				case 2:
					locationText.setText((String) msg.obj);
					break;
				case 21:
					locationText.setText((String) msg.obj);
					break;
				default:
					break;
				}
			}
		};

		btnLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(LOG_TAG, "btnLocating's onClick: mLocationEnabled = "
						+ mLocationEnabled);
				if (mLocationEnabled) {
					disableLocation();
				} else {
					enableLocation();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A cached nickname from the "SNS" preferences is shown at once. Otherwise a worker thread
		// fetches it, and updateNickNameHandler shows the result and caches it.
		nickName = getNickName(this, SnsParams.TO);

		if (nickName != null && nickName.length() > 0) {
			tvNickName.setText("当前账号: " + nickName);
		} else {
			tvNickName.setText("当前账号: " + "正在获取...");

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();

					try {
						nickName = UMSnsService.getUserNickname(
								UpdateStatusActivity.this, SnsParams.TO);
					} catch (UMSNSException e) {
						e.printStackTrace();
						// 获取失败时不保存昵称，由回调显示失败提示
						nickName = null;
					}
					// Posted in both outcomes, so the label always leaves the "正在获取..." state.
					updateNickNameHandler.sendEmptyMessage(1);
				}
			});
			t.start();
		}

		// Reset on every start so a stale address or spinner from an earlier visit is not shown.
		locationProgressbar.setVisibility(View.GONE);
		locationText.setVisibility(View.GONE);

		// The location switch appears only for SINA and TENC when location is enabled globally,
		// and LocationAuto switches it on at once, which starts a new locating run on each start.
		if (UMSnsService.UseLocation
				&& (SnsParams.TO == SHARE_TO.SINA || SnsParams.TO == SHARE_TO.TENC)) {
			btnLocation.setVisibility(View.VISIBLE);
			if (UMSnsService.LocationAuto) {
				enableLocation();
			}
		} else {
			btnLocation.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A template that arrives now waits for the next screen instead of this closed one.
		if (eText != null && eText.getContext() == this) {
			eText = null;
		}
	}

	/**
	 * 当用户按下返回键时，如表情界面可见，则隐藏它，否则检测当前内容是否存在，若存在，弹出警示 若否，则执行默认回调
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes the emoticon grid, then asks for confirmation if text remains, and
		// only an empty box exits at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gridView.getVisibility() == View.VISIBLE) {
				gridView.setVisibility(View.GONE);
				return true;
			} else if (eText.getText().length() > 0) {
				backWithWords();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Each call creates a new LocationAgent that reports to mLocationAgentHandler; the spinner
	 * shows until its first message arrives.
	 */
	private void startLocating() {
		Log.i(LOG_TAG, "start locating");
		LocationAgent agent = new LocationAgent(UpdateStatusActivity.this,
				mLocationAgentHandler);
		agent.start();
		locationProgressbar.setVisibility(View.VISIBLE);
		locationText.setVisibility(View.GONE);
	}

	/**
	 * Finishes the screen first and posts from a new thread; handler still receives the result
	 * because it belongs to the main thread and holds this instance.
	 */
	private void executeUpdateBackground() {
		finish();
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Looper.prepare();
					// Only PICTURE and TEXT types are uploaded; any other type posts no message,
					// so no result is reported.
					if (SnsParams.TYPE == INFOR_TYPE.PICTURE) {
						flag = UMSnsService.update(UpdateStatusActivity.this,
								SnsParams.TO, newStatus, SnsParams.PICTURE,
								mLocation);
						handler.sendEmptyMessage(1);
					} else if (SnsParams.TYPE == INFOR_TYPE.TEXT) {
						flag = UMSnsService.update(UpdateStatusActivity.this,
								SnsParams.TO, newStatus, mLocation);
						handler.sendEmptyMessage(1);
					}
				} catch (UMSNSException e) {
					catchedException = e;
					Log.e("UMengShare Exception",
							"errCode: " + e.getErrorCode() + ", description: "
									+ e.getMessage());
					handler.sendEmptyMessage(-1);
				} catch (Exception e) {
					e.printStackTrace();
					catchedException = new UMSNSException(String.valueOf(e), e);
					handler.sendEmptyMessage(-1);
				}
			}
		});
		t.start();
	}

	/**
	 * 该方法包含三个步骤：1，检测操作界面的有效性；2，获取本地登录存储的uid以确定是否以登录；3，依据本地uid值异步更新或者弹出登录界面
	 */
	private void doUpdateBackground() {

		// Without emoticons the plain text is sent; with them, the spans are turned into HTML and
		// Util.FilterHtml reduces that to the text that is posted.
		if (flagFace == 0) {
			newStatus = eText.getText().toString();
		} else {
			newStatus = Util.FilterHtml(Html.toHtml(eText.getText()));
		}

		// Checks are made in order: length limit, then empty text, then unedited topic. The empty
		// check applies only to TEXT, so a picture may go out with blank text.
		if (Util.countContentLength(newStatus.trim()) > SnsParams.SNS_MAX_STATUSLENGTH) {
			Toast toast = Toast.makeText(
					this,
					Util.getResourceString(this, toastMsgLenExtendLimit),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
		} else {

			if (SnsParams.TYPE == INFOR_TYPE.TEXT
					&& newStatus.trim().length() == 0) {
				Toast toast = Toast.makeText(
						this,
						Util.getResourceString(this, toastContentEmpty),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 120);
				toast.show();
			} else {

				if (topic == 1) {
					Toast toast = Toast.makeText(
							this,
							Util.getResourceString(this, toastEditTopic),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 120);
					toast.show();
				} else {
					// A stored uid means the account is already authorized, so the post goes out
					// at once; otherwise the platform's auth flow runs first.
					String uid = getUid(this, SnsParams.TO);

					if (uid == null) {
						// The post starts only when authorization completes; an auth error leaves
						// the screen open with the text kept.
						OauthCallbackListener listener = new OauthCallbackListener() {

							@Override
							public void onError(UMSNSException err,
									SHARE_TO platform) {
								// do nothing
							}

							@Override
							public void onComplete(Bundle value,
									SHARE_TO platform) {
								executeUpdateBackground();
							}
						};

						switch (SnsParams.TO) {
						case SINA:
							UMSnsService.oauthSina(this, listener);
							break;
						case RENR:
							UMSnsService.oauthRenr(this, listener);
							break;
						case TENC:
						// TENC and any unmatched platform both use the TENC auth flow.
						default:
							UMSnsService.oauthTenc(this, listener);
							break;
						}
					} else {
						executeUpdateBackground();
					}
				}
			}
		}
	}

	/**
	 * 封装的backword dialog
	 */
	private void backWithWords() {
		// The negative button does nothing, so the dialog closes and the edit is kept; the
		// positive button discards it by finishing.
		new AlertDialog.Builder(this).setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("编辑内容尚未发送，确认返回？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).show();
	}

	/** 从本地存储读取指定平台的uid，未登录时返回null */
	private String getUid(Context c, UMSnsService.SHARE_TO flag) {
		String uid = null;

		// Same "SNS" preference file the rest of this class reads and writes.
		SharedPreferences setting = c.getSharedPreferences(
				"SNS", Context.MODE_PRIVATE);

		if (flag == SHARE_TO.SINA) {
			uid = setting.getString("sina_uid", null);
		} else if (flag == SHARE_TO.TENC) {
			uid = setting.getString("tenc_uid", null);
		} else if (flag == SHARE_TO.RENR) {
			uid = setting.getString("renr_uid", null);
		}
		return uid;
	}

	/** 从本地存储读取指定平台的用户昵称 */
	private String getNickName(Context c, UMSnsService.SHARE_TO flag) {
		String nick = null;

		SharedPreferences setting = c.getSharedPreferences(
				"SNS", Context.MODE_PRIVATE);

		if (flag == SHARE_TO.SINA) {
			nick = setting.getString("sina_nick", null);
		} else if (flag == SHARE_TO.TENC) {
			nick = setting.getString("tenc_nick", null);
		} else if (flag == SHARE_TO.RENR) {
			nick = setting.getString("renr_nick", null);
		}
		return nick;
	}

	/** 添加“重新绑定账户”菜单项 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the only one onOptionsItemSelected handles.
		menu.add(Menu.NONE, 0, 0, "重新绑定账户");
		return true;
	}

	/** 注销当前账户并返回到登录入口 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Clears the pending auth listener, removes the stored account for the current
			// platform, then opens the auth screen so the user can bind again.
			UMSnsService.mOauthListener = null;
			UMSnsService.writeOffAccount(this, SnsParams.TO);
			Manager.jumpToAuth(this);
			break;
		}
		return false;
	}

	/**
	 * Marks the switch as selected and starts a new locating run; a fix is kept only while
	 * mLocationEnabled stays true.
	 */
	private void enableLocation() {
		mLocationEnabled = true;
		btnLocation.setBackgroundDrawable(getResources().getDrawable(
				Util.getIdByReflection(this, "drawable",
						"umeng_share_update_button_sel")));
		startLocating();
	}

	private void disableLocation() {
		// Drops any fix already received, so a send after this carries no location.
		mLocationEnabled = false;
		mLocation = null;
		btnLocation.setBackgroundDrawable(getResources().getDrawable(
				Util.getIdByReflection(this, "drawable",
						"umeng_share_update_button_nor")));
		locationProgressbar.setVisibility(View.GONE);
		locationText.setVisibility(View.GONE);
	}
}
