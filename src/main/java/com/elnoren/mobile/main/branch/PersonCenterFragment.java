/*
 * Drives the personal-center screen: the account's name and portrait, a flower-statistics panel, a
 * switch that turns the user's QR/invite code on or off, and rows that open settings, privacy,
 * password, cache, version and help screens. onAttach creates the helper objects, onCreateView
 * binds views and listeners, and onActivityCreated registers the account listener and starts the
 * profile, red-tag and flower loads. The loaded UserProfile is the shared state: the QR switch,
 * the QR dialog, the profile screen and the version screen all read it, and the switch declines to
 * act while it is null. Login and logout callbacks show or hide the rows that need an account,
 * refresh the header and, on login, request the profile.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.BaseFragment;
import com.elnoren.core.widget.CustomDialog;
import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.PrefUtil;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.branch.ServiceChatHelper;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.util.PhotoUrlUtil;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.login.ui.QrcodeDialog;
import com.elnoren.mobile.login.ui.QrcodeDialog.QrcodeDialogListener;
import com.elnoren.mobile.main.PurseHelper;
import com.elnoren.mobile.main.SkinManager;
import com.elnoren.mobile.main.ui.ClearCacheActivity;
import com.elnoren.mobile.main.ui.PersonalPrivacySetActivity;
import com.elnoren.mobile.main.ui.QrcodeView;
import com.elnoren.mobile.main.ui.RedTagManager;
import com.elnoren.mobile.main.ui.RedTagManager.RedTagListener;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.FlowerManager.FlowerCallback;
import com.elnoren.mobile.resource.flower.FlowerManager.FlowerListener;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.settings.SetPasswordFragment;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountListener;
import com.elnoren.study.account.AccountListener3;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.fanzhou.AppConfig;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.NetworkUtil;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.ListPopupMenu;
import com.fanzhou.widget.Switch;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Loader ids are keys within this fragment's LoaderManager. initLoader returns an existing
	 * loader for the same id, so loadQrcodeInfo destroys QRCODE_LOADER_ID first to force a new
	 * request.
	 */
	public static final int PROFILE_LOADER_ID = 0xff23;
	public static final int QRCODE_LOADER_ID = 0xff24;
	/**
	 * Request code for the profile screen; onActivityResult reacts only to this code.
	 */
	public static final int EDIT_PROFILE_REQUEST = 0xff40;

	/**
	 * Captured in onAttach. Most methods dereference it, so none of them may run before the
	 * fragment is attached.
	 */
	private Activity activity;

	private RedTagManager redTagManager;
	private FlowerManager flowerManager;
	private ShareManager shareManager;
	private ProfileLoader profileLoader;

	protected LoaderManager loaderManager;

	private CustomDialog reloadDialog;
	private CustomDialog qrcodeErrorDialog;
	private QrcodeDialog qrcodeDialog;

	private Handler handler = new Handler();
	/**
	 * Stays null until a load returns a non-null profile. The QR switch, the QR dialog and the
	 * toggle result handler all depend on it being set.
	 */
	private UserProfile userProfile;

	private TextView titleView;
	private Button backButton;

	private View userInfoView;

	private CircleImageView photoView;
	private TextView nameView;
	private StatisUserDataView flowerStatView;

	private View purseView;

	private View privacyView;
	private View passwordView;
	private View settingView;

	private View bottomMargin;

	private View cleanCacheView;
	private TextView cacheSizeView;

	private View versionView;
	private ImageView redTagView;

	private View feedbackView;

	private View waitView;
	private Button helpButton;

	private QrcodeView qrcodeView;
	private Switch qrcodeSwitch;

	private ImageView qrCodeImageView;
	private View qrCodeView;

	private View nightModeView;
	private Switch nightModeSwitch;

	private View shareAppView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		
		// These helpers are created before onCreateView and onActivityCreated, which both depend
		// on them.
		loaderManager = getLoaderManager();
		redTagManager = new RedTagManager(activity);
		flowerManager = FlowerManager.getInstance();
		
		shareManager = new ShareManager(activity);
		profileLoader = new ProfileLoader();
	}
	
	/**
	 * Skips the request once a profile is held, so repeated login callbacks or reload taps send no
	 * extra request.
	 */
	private void loadUserProfile() {
		if (userProfile == null)
			profileLoader.load(getActivity(), loaderManager, profileCallback);
	}
	
	public void updateFlowerStats(UserFlowerData data) {
		// The view computes a number from the data and the current account. A result of 0 hides
		// the whole panel, and any other value shows it.
		int scores = flowerStatView.setUserData(data, AccountManager.getInstance()
				.getAccount());

		if (scores == 0) {
			flowerStatView.setVisibility(View.GONE);
		} else {
			flowerStatView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {		
		// Inflated with a null parent, so the root's layout parameters from XML are not applied;
		// the fragment attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_personcenter_layout, null);
		bindViews(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a name or portrait changed in another screen is
		// shown again.
		refreshUserInfo();
	}

	/**
	 * Every lookup must finish before bindClickListeners and initNightModeSwitch run, because
	 * those dereference the fields set here. The feedback, night-mode and share rows are hidden
	 * even though they still get listeners.
	 */
	private void bindViews(View v) {
		titleView = (TextView) v.findViewById(R.id.tvTitle);
		titleView.setText(R.string.user_info);
		backButton = (Button) v.findViewById(R.id.btnLeft);
		backButton.setVisibility(View.VISIBLE);

		userInfoView = v.findViewById(R.id.rlUser);
		photoView = (CircleImageView) v.findViewById(R.id.ivPhoto);
		nameView = (TextView) v.findViewById(R.id.tvName);
		flowerStatView = (StatisUserDataView) v.findViewById(R.id.statisView);
		purseView = v.findViewById(R.id.rlMyPurse);
		privacyView = v.findViewById(R.id.rlPersonalPrivacy);
		passwordView = v.findViewById(R.id.rlSetPwd);
		cleanCacheView = v.findViewById(R.id.rlCleanCache);
		cacheSizeView = (TextView) cleanCacheView
				.findViewById(R.id.tvCleanData);
		versionView = v.findViewById(R.id.rlVersion);
		redTagView = (ImageView) versionView.findViewById(R.id.ivRedTag);
		settingView = v.findViewById(R.id.rlSetting);
		feedbackView = v.findViewById(R.id.rlFeedBack);
		feedbackView.setVisibility(View.GONE);
		waitView = v.findViewById(R.id.viewWait);
		helpButton = (Button) v.findViewById(R.id.btnRight);
		helpButton.setText(getString(R.string.mine_title_help));
		helpButton.setVisibility(View.VISIBLE);

		qrCodeImageView = (ImageView) v.findViewById(R.id.ivQRCode);
		qrCodeView = v.findViewById(R.id.rlQrCode);
		qrcodeSwitch = (Switch) v.findViewById(R.id.qrcodeSwitch);
		qrcodeView = (QrcodeView) v.findViewById(R.id.qrcodeView);
		// 夜间
		nightModeView = v.findViewById(R.id.rlNightMode);
		nightModeView.setVisibility(View.GONE);
		nightModeSwitch = (Switch) v.findViewById(R.id.cbNightModeSwitch);
		// 分享
		shareAppView = v.findViewById(R.id.rlShareApp);
		shareAppView.setVisibility(View.GONE);
		// With the purse feature disabled in config, the row is hidden here and
		// setLoginViewsVisible keeps it hidden.
		if (!AppConfig.purseEnabled) {
			purseView.setVisibility(View.GONE);
		}
		bindClickListeners();
		initNightModeSwitch();
		applyTheme();
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		userInfoView.setOnClickListener(this);
		purseView.setOnClickListener(this);
		privacyView.setOnClickListener(this);
		passwordView.setOnClickListener(this);
		cleanCacheView.setOnClickListener(this);
		versionView.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		qrCodeImageView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		qrCodeView.setOnClickListener(this);
		shareAppView.setOnClickListener(this);
		setQrcodeSwitchListener();
	}

	/**
	 * The listener is removed before setChecked so the programmatic change does not re-enter
	 * onCheckedChanged and start a request or a dialog. A fresh listener is attached afterwards.
	 */
	private void setQrcodeSwitchChecked(boolean checked) {
		qrcodeSwitch.setOnCheckedChangeListener(null);
		qrcodeSwitch.setChecked(checked);
		setQrcodeSwitchListener();
	}

	private void setQrcodeSwitchListener() {
		qrcodeSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A guest is asked to log in. Turning the switch on is reverted to off,
						// and turning it off is left as is, so a guest never ends up with the
						// switch on.
						if (AccountManager.getInstance().isGuest()) {
							AccountManager.getInstance().ensureLoggedIn();
							if (isChecked) {
								setQrcodeSwitchChecked(!isChecked);
							}
						} else {
							// With no profile there is no stored state to toggle. The switch
							// returns to its previous position and the user is offered a reload.
							if (userProfile == null) {
								setQrcodeSwitchChecked(!isChecked);
								showReloadDialog();
							} else {
								setQrcodeEnabled(isChecked ? 1 : 0);
							}
						}
					}
				});
	}

	private void refreshUserInfo() {
		if (!AccountManager.getInstance().isGuest()) {
			nameView.setText(AccountManager.getInstance().getAccount().getName());
		} else {
			nameView.setText(R.string.unlogin);
		}
		loadPortrait();
	}

	/**
	 * A guest, or a blank picture value, gets the default portrait. Addresses on
	 * photo.elnoren.com are rewritten by PhotoUrlUtil. Any other address gets the query parameters
	 * "w=256&h=256" added.
	 */
	protected void loadPortrait() {
		if (AccountManager.getInstance().isGuest()) {
			photoView.setImageResource(R.drawable.icon_user_head_portrait);
		} else {
			String pic = AccountManager.getInstance().getAccount().getPic();
			if (pic != null && !pic.trim().equals("")) {
				if (pic.contains("photo.elnoren.com")) {
					pic = PhotoUrlUtil.getPhotoUrl(activity, pic);
				} else {
					// Example: "a.jpg" becomes "a.jpg?w=256&h=256", and "a.jpg?x=1" becomes
					// "a.jpg?x=1&w=256&h=256".
					pic += (pic.contains("?") ? "&" : "?") + "w=256&h=256";
				}
				NetworkUtil.loadImage(activity, pic, photoView,
						R.drawable.icon_user_head_portrait);
			} else {
				photoView.setImageResource(R.drawable.icon_user_head_portrait);
			}
		}
	}

	/**
	 * Turning on sends the request at once. Turning off first needs confirmation in a dialog that
	 * is built once and then reused; its buttons read fields when clicked, so reuse sees current
	 * state.
	 */
	private void setQrcodeEnabled(int enabled) {
		if (enabled == 1) {
			loadQrcodeInfo(1);
		} else {
			if (qrcodeErrorDialog == null) {
				qrcodeErrorDialog = new CustomDialog(activity);
				qrcodeErrorDialog.setMessage("关闭开关\n\n二维码和邀请码都会失效\n且不可恢复");
				qrcodeErrorDialog.setCancelable(false);
				qrcodeErrorDialog.setPositiveButton(getString(R.string.comment_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								loadQrcodeInfo(0);
							}
						});
				qrcodeErrorDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing was sent, so the switch returns to the profile's stored state
						// without firing the listener.
						setQrcodeSwitchChecked(userProfile.getShowQrcode() == 1);
						dialog.dismiss();
					}
				});
			}
			// Checking isShowing keeps a fast second toggle from stacking the same dialog twice.
			if (qrcodeErrorDialog != null && !qrcodeErrorDialog.isShowing()) {
				qrcodeErrorDialog.show();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered against this fragment and removed in onDestroyView, so account events stop
		// once the view is gone.
		AccountManager.getInstance().addLifecycleCallback(this, accountListener);
		refreshUserInfo();		
		// Guests get no profile request and have the rows that need an account hidden. onLogin
		// reverses both.
		if (!AccountManager.getInstance().isGuest()) {
			profileLoader.load(activity, loaderManager, profileCallback);
		} else {
			setLoginViewsVisible(View.GONE);
		}
		initRedTag();
		loadFlowerStats();
	}

	/**
	 * The purse row follows the config flag even when vis is VISIBLE.
	 */
	private void setLoginViewsVisible(int vis) {
		passwordView.setVisibility(vis);
		cleanCacheView.setVisibility(vis);
		if (AppConfig.purseEnabled) {
			purseView.setVisibility(vis);
		} else {
			purseView.setVisibility(View.GONE);
		}
	}

	// 加载鲜花数据
	private void loadFlowerStats() {
		// If flower data is already loaded, the count is fetched now. Otherwise the fetch waits
		// for the listener to report state 2; other states are ignored.
		if (flowerManager.isLoaded(activity)) {
			fetchFlowerCount();
		} else {
			flowerManager.load(activity, new FlowerListener() {

				@Override
				public void onStateChanged(int state) {
					if (state == 2) {
						fetchFlowerCount();
					}
				}

				@Override
				public void onDismissed() {
				}
			});
		}
	}

	// 获取鲜花数量
	private void fetchFlowerCount() {
		// Guests have no uid to query, so no request is made and the panel stays as bound.
		if (AccountManager.getInstance().isGuest()) {
			return;
		}
		// The account uid is passed for both id arguments. Only the first returned entry's count
		// feeds the panel.
		flowerManager.loadUserFlowers(activity, loaderManager, AccountManager.getInstance()
				.getAccount().getUid(), AccountManager.getInstance().getAccount().getUid(), "",
				new FlowerCallback() {

					@Override
					public void onFlowersLoaded(List<UserFlower> flowers) {
						// A null or empty list leaves the panel as it was.
						if (flowers != null && !flowers.isEmpty()) {
							updateFlowerStats(flowers.get(0).getCount());
						}
					}

					@Override
					public void onError(String error) {
						StringUtil.isEmpty(error);
					}
				});
	}

	/**
	 * Built on first failure and reused. The retry button goes through loadUserProfile, which
	 * requests only while no profile is held.
	 */
	private void showReloadDialog() {
		if (reloadDialog == null) {
			reloadDialog = new CustomDialog(activity);
			reloadDialog.setMessage("抱歉\n个人邀请码信息获取失败");
			reloadDialog.setCancelable(false);
			reloadDialog.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					loadUserProfile();
				}
			});
			reloadDialog.setNegativeButton(
					getString(R.string.dialog_btn_add_group_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		if (reloadDialog != null && !reloadDialog.isShowing()) {
			reloadDialog.show();
		}
	}

	/**
	 * operate is passed into the switch URL: 1 from turning on, 0 from confirmed turning off. The
	 * destroy runs before the guest check, so a guest call still discards any pending toggle.
	 * waitView stays visible until onQrcodeLoaded hides it.
	 */
	private void loadQrcodeInfo(int operate) {
		loaderManager.destroyLoader(QRCODE_LOADER_ID);
		if (AccountManager.getInstance().isGuest()) {
			return;
		}
		waitView.setVisibility(View.VISIBLE);
		String apiUrl = NoteUrls.getQrcodeSwitchUrl(AccountManager.getInstance().getAccount().getUid(), operate);
		Bundle args = new Bundle();
		args.putString("apiUrl", apiUrl);
		loaderManager.initLoader(QRCODE_LOADER_ID, args,
				new QrcodeLoaderCallbacks());
	}

	/**
	 * The listener shows the badge on the version row when the manager reports one and hides it
	 * otherwise. Clearing is ignored.
	 */
	private void initRedTag() {
		redTagManager.setListener(new RedTagListener() {

			@Override
			public void onRedTagCleared() {
			}

			@Override
			public void onRedTagChanged(boolean isShow, String value) {
				if (isShow) {
					redTagView.setVisibility(View.VISIBLE);
				} else {
					redTagView.setVisibility(View.GONE);
				}
			}
		});
		redTagManager.loadRedTag(AccountManager.getInstance().getAccount()
				.getPuid());
	}

	/**
	 * skinMode 0 leaves the switch off and any other value turns it on. This is set before the
	 * change listener is attached, so the initial setChecked does not call setSkin.
	 */
	private void initNightModeSwitch() {
		if (AppConfig.skinMode == 0) {
			nightModeSwitch.setChecked(false);
		} else {
			nightModeSwitch.setChecked(true);
		}

		nightModeSwitch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true consumes the action when CommonUtils reports a rapid
						// repeat click. Otherwise default handling continues.
						if (CommonUtils.isFastClick()) {
							return true;
						}
						return false;
					}
				});
		nightModeSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Compared with the current mode so that re-checking an already active
							// skin does not save it again.
							if (AppConfig.skinMode != 1) {
								setSkin(1);
							}
						} else {
							if (AppConfig.skinMode != 0) {
								setSkin(0);
							}
						}
					}
				});

	}

	/**
	 * The skin is saved through SkinManager, mirrored into AppConfig for in-process readers, and
	 * stored under "appSkin" before the theme is reapplied.
	 */
	public void setSkin(int skin) {
		SkinManager.saveSkin(skin);
		AppConfig.skinMode = skin;
		PrefUtil.putInt(activity, "appSkin", skin);
		applyTheme();
	}

	@Override
	public void onClick(View v) {
		// Each enter is paired with one exit; the early return for a missing profile calls exit
		// itself before leaving.
		NBSActionInstrumentation.onClickEventEnter(v, this);
		if (v == backButton) {
			activity.onBackPressed();
		} else if (v == userInfoView) {
			openProfile();
		} else if (v == purseView) {
			PurseHelper.openPurse(activity);
		}

		// A separate if chain from the one above, but each branch compares a different view
		// object, so any click matches at most one branch.
		if (v == privacyView) {
			// Privacy and password actions are handed to requireLogin as LoginAction callbacks
			// instead of running directly.
			AccountManager.getInstance().requireLogin(this, new LoginAction() {
				@Override
				public void run() {
					openPrivacySetting();
				}
			});
		} else if (v == passwordView) {
			AccountManager.getInstance().requireLogin(this, new LoginAction() {
				@Override
				public void run() {
					openPasswordSetting(1);
				}
			});
		} else if (v == cleanCacheView) {
			openClearCache();
		} else if (v == versionView) {
			openVersionUpgrade();
		} else if (v == helpButton) {
			showHelpMenu();
		} else if (v == qrCodeImageView || v == qrCodeView) {
			// Without a loaded profile there is no code to show, so only a toast appears.
			if (userProfile == null) {
				ToastUtil.show(activity, "邀请码获取失败了");
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			// The dialog is built once, and its button opens the profile screen. The profile is
			// passed on every tap, so it shows the latest state after a toggle.
			if (qrcodeDialog == null) {
				qrcodeDialog = new QrcodeDialog(activity);
				qrcodeDialog.setEditable(true);
				qrcodeDialog.setListener(new QrcodeDialogListener() {

					@Override
					public void onQrcodeDialogAction() {
						openProfile();
					}
				});
			}
			qrcodeDialog.setUserProfile(userProfile);
			if (!qrcodeDialog.isShowing()) {
				qrcodeDialog.show();
			}
		} else if (v == settingView) {
			openSettings();
		} else if (v == feedbackView) {
			openFeedback();
		} else if (v == shareAppView) {
			shareManager.share();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	private void openSettings() {
		Intent intent = new Intent(activity, PersonalSettingActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The profile may still be null when passed as "qrcodeinfo". The screen is started with
	 * EDIT_PROFILE_REQUEST so its result can be matched in onActivityResult.
	 */
	private void openProfile() {
		AccountManager.getInstance().requireLogin(this, new LoginAction() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(activity, PersonProfileActivity.class);
				intent.putExtra("uid", AccountManager.getInstance()
						.getAccount().getUid());
				intent.putExtra("qrcodeinfo", userProfile);
				intent.putExtra("canEdit", true);
				activity.startActivityForResult(intent, EDIT_PROFILE_REQUEST);
			}
		});
	}

	/**
	 * The container activity loads the fragment named by "class" and receives its arguments in the
	 * nested "data" bundle; modify is 1 from the password row.
	 */
	private void openPasswordSetting(int modify) {
		Intent intent = new Intent(activity, ContainerFragmentActivity.class);
		intent.putExtra("class", SetPasswordFragment.class.getName());
		Bundle bundle = new Bundle();
		bundle.putInt("modify", modify);
		intent.putExtra("data", bundle);
		activity.startActivity(intent);
	}

	/**
	 * The invite code is added only when a profile is loaded; otherwise the screen gets an empty
	 * args bundle. The slide transition applies to this launch.
	 */
	private void openVersionUpgrade() {
		Intent intent = new Intent(activity, VersionUpgradActivity.class);
		Bundle args = new Bundle();
		if (userProfile != null) {
			args.putString("myInviteCode", userProfile.getInviteCode());
		}
		intent.putExtra("args", args);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.scale_out_left);
	}

	private void openPrivacySetting() {
		Intent intent = new Intent(activity, PersonalPrivacySetActivity.class);
		activity.startActivity(intent);
	}

	private void openFeedback() {
		AccountManager.getInstance().requireLogin(this,
				new LoginAction() {
					@Override
					public void run() {
						// Opens the service chat with fixed identifiers, the same pair the help
						// menu uses.
						ServiceChatHelper.openChat(getActivity(),
								"199315",
								"c79edf488c594860b417eeaedd1ed628", null);
					}
				});
	}

	private void openClearCache() {
		Intent intent = new Intent(activity, ClearCacheActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Menu entries are matched by their label text, so each string added to the list must equal
	 * the one compared in the handler.
	 */
	private void showHelpMenu() {
		List<String> list = new ArrayList<String>();
		list.add("常见问题");
		list.add("使用帮助");
		list.add("在线客服");
		final ListPopupMenu menu = new ListPopupMenu();
		menu.init(this.getActivity(), list);
		menu.show(helpButton, Gravity.TOP | Gravity.RIGHT);
		menu.setOnItemSelectedListener(new ListPopupMenu.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String item) {
				menu.dismiss();
				// The menu is dismissed before the fast-click check, so a rapid tap closes the
				// menu without opening anything.
				if (CommonUtils.isFastClick()) {
					return;
				}
				if (StringUtil.isEqual(item, "常见问题")) {
					openWebPage(item, NoteUrls.getFaqUrl());
				} else if (StringUtil.isEqual(item, "使用帮助")) {
					openWebPage(item, NoteUrls.getHelpUrl());
				} else if (StringUtil.isEqual(item, "在线客服")) {
					ServiceChatHelper.openChat(getActivity(),
							"199315",
							"c79edf488c594860b417eeaedd1ed628", null);
				}
			}
		});
	}

	/**
	 * Builds the parameters for the in-app web viewer with the client tool flag set to 1 and the
	 * menu label as the page title.
	 */
	private void openWebPage(String title, String url) {
		WebViewerParams params = new WebViewerParams();
		params.setUseClientTool(1);
		params.setUrl(url);
		params.setTitle(title);
		Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the edit request with result code 5 triggers ensureLoggedIn and leaves this screen;
		// any other result is ignored.
		if (requestCode == EDIT_PROFILE_REQUEST
				&& resultCode == 5) {
			AccountManager.getInstance().ensureLoggedIn();
			activity.onBackPressed();
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering and cancelling the red-tag load before super keeps callbacks from touching
		// views that are being destroyed.
		AccountManager.getInstance().removeLifecycleCallback(this);
		redTagManager.cancel(true);
		super.onDestroyView();
	}

	private void applyTheme() {		
	}

	/**
	 * Both callbacks refresh the header. Login shows the rows that need an account and requests
	 * the profile if none is held, while logout hides those rows and leaves userProfile as it was.
	 */
	private AccountListener accountListener = new AccountListener3() {
		@Override
		public void onLogin() {
			refreshUserInfo();
			setLoginViewsVisible(View.VISIBLE);
			loadUserProfile();
		}

		@Override
		public void onLogout() {
			refreshUserInfo();
			setLoginViewsVisible(View.GONE);
		}
	};

	/**
	 * A null profile is ignored, so an earlier profile is kept. On success the switch is synced to
	 * the stored flag without triggering a request, and a failure changes nothing.
	 */
	private ProfileLoader.ProfileCallback profileCallback = new ProfileLoader.ProfileCallback() {

		@Override
		public void onProfileLoaded(UserProfile profile) {
			if (profile != null) {
				userProfile = profile;
				setQrcodeSwitchChecked(profile.getShowQrcode() == 1);
			}
		}

		@Override
		public void onProfileFailed(String error) {
		}
	};

	/**
	 * The loader is built from the args bundle that loadQrcodeInfo filled with the switch URL.
	 */
	@NBSInstrumented
	private class QrcodeLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			return new DataLoader(activity, args);
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			onQrcodeLoaded(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		/**
		 * The loader is destroyed and the wait view hidden before parsing, whatever the outcome.
		 * Each failure path, whether an error result, a parse exception or empty data, sets the
		 * switch back to the profile's stored flag.
		 */
		public void onQrcodeLoaded(Loader<Result> loader, Result result) {
			loaderManager.destroyLoader(QRCODE_LOADER_ID);
			waitView.setVisibility(View.GONE);
			if (!StringUtil.isEmpty(result.getRawData())) {
				try {
					JSONObject object = NBSJSONObjectInstrumentation.init(result.getRawData());
					String msg = "";
					// Example: {"result":1,"data":{"showQrcode":0}} sets the flag to 0, hides
					// qrcodeView and leaves the old invite code and expiry in the profile; only a
					// flag of 1 replaces them.
					if (object.optInt("result") == 1) {
						msg = object.optString("msg");
						JSONObject dataObj = object.optJSONObject("data");
						userProfile.setShowQrcode(dataObj
								.optInt("showQrcode"));
						int showQrcode = userProfile.getShowQrcode();
						if (showQrcode == 1) {
							userProfile.setInviteCode(dataObj
									.optString("inviteCode"));
							userProfile.setExpireTime(dataObj
									.optLong("expireTime"));
						}
						if (userProfile.getShowQrcode() == 1) {
							qrcodeView
									.settingQrcodeView(userProfile);
							qrcodeView.setVisibility(View.VISIBLE);
						} else {
							qrcodeView.setVisibility(View.GONE);
						}
					} else {
						// On an error result the server's errorMsg becomes the toast, and the
						// profile flag is untouched.
						msg = object.optString("errorMsg");
						setQrcodeSwitchChecked(userProfile
								.getShowQrcode() == 1);
					}
					ToastUtil.show(activity, msg);
				} catch (Exception e) {
					e.printStackTrace();
					setQrcodeSwitchChecked(userProfile.getShowQrcode() == 1);
				}
			} else {
				// Empty raw data means no response body, so the loader's own message is shown as
				// an error toast.
				setQrcodeSwitchChecked(userProfile.getShowQrcode() == 1);
				String errorMsg = result.getMessage();
				ToastUtil.showError(activity, errorMsg);
			}
		}
	}

	/**
	 * Builds a MsgLoader only for PROFILE_LOADER_ID and returns null for any other id. On finish
	 * it destroys the loader and stores the profile only when the result is 1 and the profile is
	 * non-null.
	 */
	private class ProfileLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<TMsg<UserProfile>> {

		private boolean enabled;

		public ProfileLoaderCallbacks(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public Loader<TMsg<UserProfile>> onCreateLoader(int id, Bundle args) {
			if (id == PROFILE_LOADER_ID) {
				return new MsgLoader<UserProfile>(activity, args,
						UserProfile.class, false);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TMsg<UserProfile>> loader,
				TMsg<UserProfile> msg) {
			onProfileLoaded(loader, msg);
		}

		@Override
		public void onLoaderReset(Loader<TMsg<UserProfile>> loader) {
		}

		public void onProfileLoaded(Loader<TMsg<UserProfile>> loader,
				TMsg<UserProfile> msg) {
			loaderManager.destroyLoader(PROFILE_LOADER_ID);
			int result = msg.getResult();
			if (result == 1) {
				UserProfile profile = msg.getMsg();
				if (profile != null) {
					userProfile = profile;
				}
			}
		}
	}
}
