/*
 * Handles Facebook sign-in for chat and keeps track of the identity that chat posts and reports go
 * out under. There is one shared instance, built by initialize. Its constructor loads the saved
 * identity from the default SharedPreferences and registers a LoginManager callback. When a login
 * succeeds, that callback looks up the user's profile, saves it, notifies the queued
 * LoginResultListeners and pushes true to a replay subject. postTopicComment and postReportComment
 * both go through chatLogin. chatLogin passes straight on if a session already exists, raises a
 * ChatEulaBus event if the EULA was never accepted, and otherwise runs login, fetches the user's
 * pages and lets the user pick which identity to post as. The hosting activity must forward
 * onActivityResult here, or login never completes.
 */
package com.fenvitor.player.library.managers.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentManager;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.ui.engine.views.chat.ChatDialog;
import com.fenvitor.player.library.ui.engine.views.chat.ChatEulaBus;
import com.fenvitor.player.library.ui.engine.views.chat.ChatProfileAccount;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.ChatUser;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Keep track of facebook current profile and token
 */
public class FacebookManagerChat {
	private static final String TAG = FacebookManagerChat.class.getSimpleName();

	/**
	 * These keys store the chosen chat identity: the user's own Facebook profile after login, or a
	 * managed page if one is picked in selectChatProfileAccount.
	 */
	private static final String KEY_CURRENT_CHAT_PROFILE_ID = "chat_profile_id";
	private static final String KEY_CURRENT_CHAT_PROFILE_NAME = "chat_profile_name";
	private static final String KEY_CURRENT_CHAT_PROFILE_TOKEN = "chat_profile_token";
	/**
	 * loginWithListener sets this to true; the constructor and chatLogin read it.
	 */
	private static String KEY_EULA_AGREE = "eula_agree";

	/**
	 * Set by initialize, and each call replaces it; getInstance returns null until initialize has
	 * run.
	 */
	private static FacebookManagerChat instance;

	/**
	 * Cached copies of the stored preferences; the id, name and token go into every comment built
	 * by buildChatComment and into report requests.
	 */
	private boolean chatEulaAgree;
	private String currentChatProfileId;
	private String currentChatProfileName;
	private String currentChatProfileToken;
	private SharedPreferences sharedPreferences;

	private static final int PROFILE_IMG_WIDTH = 150;
	private static final int PROFILE_IMG_HEIGHT = 150;
	/**
	 * Size-1 replay, so a late subscriber at once gets the latest login state; the constructor
	 * always seeds it with a first value.
	 */
	private Subject<Boolean, Boolean> loginStateObservable = ReplaySubject.createWithSize(1);



	public static void initialize(Context context) {
		instance = new FacebookManagerChat(context);
	}

	public static final FacebookManagerChat getInstance() {
		return instance;
	}

	CallbackManager callbackManager;
	/**
	 * Listeners queued by login; every callback outcome notifies all of them and then clears the
	 * list, so each fires at most once.
	 */
	List<LoginResultListener> resultList = new ArrayList<>();

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	public interface LoginResultListener {
		void onSucccess();
		void onFail();
	}

	private FacebookManagerChat(Context context) {
		FacebookSdk.sdkInitialize(context);
		FacebookSdk.setApplicationId(context.getResources().getString(R.string.facebook_app_id));

		callbackManager = CallbackManager.Factory.create();
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		currentChatProfileId = sharedPreferences.getString(KEY_CURRENT_CHAT_PROFILE_ID, null);
		currentChatProfileName = sharedPreferences.getString(KEY_CURRENT_CHAT_PROFILE_NAME, null);
		currentChatProfileToken = sharedPreferences.getString(KEY_CURRENT_CHAT_PROFILE_TOKEN, null);
		chatEulaAgree = sharedPreferences.getBoolean(KEY_EULA_AGREE, false);

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult loginResult) {
						Log.d(TAG, "callBack Success");
						// Login by itself gives only a token; the "me" request fills in the
						// profile, and only after it returns are the fields saved and the
						// listeners told of success.
						com.facebook.internal.Utility.getGraphMeRequestWithCacheAsync(loginResult.getAccessToken().getToken(),
								new com.facebook.internal.Utility.GraphMeRequestWithCacheCallback() {
									@Override
									public void onSuccess(JSONObject userInfo) {
										String id = userInfo.optString("id");

										if (id == null) {
											return;
										}
										String firstName = userInfo.optString("first_name");
										String middleName = userInfo.optString("middle_name");
										String lastName = userInfo.optString("last_name");
										String name = userInfo.optString("name");
										String linkUri = userInfo.optString("link");
										Uri link = linkUri != null ? Uri.parse(linkUri) : null;

										Profile profile = new Profile(id, firstName, middleName, lastName, name, link);

										Profile.setCurrentProfile(profile);

										// The user's own profile becomes the default identity; a
										// later page choice in selectChatProfileAccount overwrites
										// these three values.
										currentChatProfileId = profile.getId();
										currentChatProfileName = profile.getName();
										currentChatProfileToken = loginResult.getAccessToken().getToken();
										sharedPreferences.edit().putString(KEY_CURRENT_CHAT_PROFILE_ID,currentChatProfileId)
												.putString(KEY_CURRENT_CHAT_PROFILE_NAME,currentChatProfileName)
												.putString(KEY_CURRENT_CHAT_PROFILE_TOKEN,currentChatProfileToken).apply();

										for (LoginResultListener listener : resultList) {
											listener.onSucccess();
										}

										loginStateObservable.onNext(true);
										resultList.clear();
									}

									@Override
									public void onFailure(FacebookException error) {
										for (LoginResultListener listener : resultList) {
											listener.onFail();
										}

										loginStateObservable.onNext(false);
										resultList.clear();
									}
								});
					}

					@Override
					public void onCancel() {
						for (LoginResultListener listener : resultList) {
							listener.onFail();
						}

						loginStateObservable.onNext(false);
						resultList.clear();
					}

					@Override
					public void onError(FacebookException exception) {
						for (LoginResultListener listener : resultList) {
							listener.onFail();
						}

						loginStateObservable.onNext(false);
						resultList.clear();
					}
				});

		// The first state comes from the SDK's current access token, not from the saved chat
		// profile fields.
		if (isLoggedIn()) {
			loginStateObservable.onNext(true);
		} else {
			loginStateObservable.onNext(false);
		}
	}

	/**
	 * Ends the SDK session and forgets the saved identity; putString with null removes the key.
	 */
	public void logout() {
		LoginManager.getInstance().logOut();

		currentChatProfileToken = null;
		currentChatProfileId = null;
		currentChatProfileName = null;
		sharedPreferences.edit()
				.putString(KEY_CURRENT_CHAT_PROFILE_ID, null)
				.putString(KEY_CURRENT_CHAT_PROFILE_NAME,null)
				.putString(KEY_CURRENT_CHAT_PROFILE_TOKEN,null)
				.apply();

		loginStateObservable.onNext(false);
	}

	/**
	 * Only the SDK access token counts; a saved chat profile with no token reads as logged out.
	 */
	public boolean isLoggedIn() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Three paths: an existing session calls onSuccess at once; no EULA consent posts an event
	 * that carries the listener, and nothing else is called here; otherwise a fresh login ends in
	 * onSuccessFirst after the account is chosen.
	 */
	public void chatLogin(Activity activity, FragmentManager fragmentManager,
	                      ChatEulaBus.ChatEulaEvent.Type type, ChatLoginListener listener) {
		Log.d(TAG, "chatLogin");
		// 1. if user is already logged in just continue
		if (FacebookManagerChat.getInstance().isLoggedIn()) {
			listener.onSuccess();
		} else {
			// Read again from preferences because loginWithListener writes only the preference,
			// not this field.
			chatEulaAgree = sharedPreferences.getBoolean(KEY_EULA_AGREE, false);

			if (!chatEulaAgree) {
				ChatEulaBus.getInstance().post(new ChatEulaBus.ChatEulaEvent(type, listener));
			} else {
				loginWithListener(activity, fragmentManager, listener);
			}
		}
	}

	public void postTopicComment(final Activity activity, final FragmentManager fragmentManager, final Station station, final String topicId,
			final String comment, final Event.ScreenEnum screen) {
		// Only LIST maps to OPEN_FROM_LIST; every other screen value, null included, maps to
		// OPEN_FROM_PREVIEW.
		chatLogin(activity, fragmentManager, screen == Event.ScreenEnum.LIST ? ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_LIST : ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_PREVIEW, new ChatLoginListener() {
			@Override
			public void onSuccess() {
				postComment(topicId, comment);
			}

			@Override
			public void onSuccessFirst() {
				// The CHAT_LOGIN analytics event is sent only on the first-login path, before the
				// pending comment goes out.
				sendChatEvent(topicId, station, Event.NameEnum.CHAT_LOGIN, screen, Event.TypeEnum.ACTION);
				postComment(topicId, comment);
			}

			private void postComment(final String topicId, String comment) {
				// The comment is built only after login resolves, so it carries whichever identity
				// was chosen in the account dialog.
				final ChatComment chatComment = buildChatComment(comment);

				ChatManager.getInstance().postTopicComment(topicId, chatComment, new ChatManager.PostChatCommentListener() {
					@Override
					public void onSuccess(ChatComment refreshedChatComment) {
						sendChatEvent(topicId, station, Event.NameEnum.CHAT_COMMENT, screen, Event.TypeEnum.ACTION);
					}

					@Override
					public void onFailure(String err) {
						// The error text from ChatManager is shown as-is in the dialog.
						showAlertDlg(activity, fragmentManager, err);
					}
				});

			}
		});
	}


	public void postReportComment(final Activity activity, final FragmentManager fragmentManager, final Station station,
								  final String topicId, final ChatComment chatComment, final String reportComment, final Event.ScreenEnum screen) {
		// Reports always use OPEN_FROM_LIST, whatever the screen argument is.
		chatLogin(activity, fragmentManager, ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_LIST, new ChatLoginListener() {
			@Override
			public void onSuccess() {
				postReport(chatComment.getId(), reportComment);
			}

			@Override
			public void onSuccessFirst() {
				sendChatEvent(topicId, station, Event.NameEnum.CHAT_LOGIN, screen, Event.TypeEnum.ACTION);

				postReport(chatComment.getId(), reportComment);
			}

			private void postReport(final Long commentId, final String reportComment) {
				// The report is sent with the current chat token, which is a page token when a
				// page was chosen.
				ChatManager.getInstance().reportComment(commentId, reportComment, currentChatProfileToken, new ChatManager.ReportCommentListener() {
					@Override
					public void onSuccess() {
						// Analytics for a report gets the comment's text and id in place of the
						// topic name and id.
						AnalyticsManager.getInstance().trackChatEvent(station, chatComment.getComment() ,
								String.valueOf(commentId), reportComment, Event.NameEnum.CHAT_REPORT_COMMENT, screen);

						showAlertDlg(activity, fragmentManager, StringsManager.getInstance().getString(R.string.an_report_response));
					}

					@Override
					public void onFailure(String err) {
						showAlertDlg(activity, fragmentManager, err);
					}
				});

			}
		});
	}

	/**
	 * Shows a one-button dialog on the given activity; OK only dismisses it.
	 */
	private void showAlertDlg(Activity activity, FragmentManager fragmentManager, String msg) {
		new androidx.appcompat.app.AlertDialog.Builder(activity)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					dialog.dismiss();
				})
				.show();
	}

	/**
	 * Looks up the topic through ChatManager, then tracks it. ACTION goes to trackChatEvent with
	 * the name and screen; any other type goes to trackChaView with only the station and topic. A
	 * failed lookup is only logged, so no event is sent.
	 */
	private void sendChatEvent(String topicId, Station station, Event.NameEnum name, Event.ScreenEnum screenEnum, Event.TypeEnum typeEnum) {
		// retrieve topic info (name, id) from topicId
		ChatManager.getInstance().getChatTopicObservable(topicId).subscribe(new Action1<ChatTopic>() {
			@Override
			public void call(ChatTopic topic) {
				if (typeEnum == Event.TypeEnum.ACTION) {
					AnalyticsManager.getInstance().trackChatEvent(station, topic.getName(), topic.getId(), name, screenEnum);
				} else {
					AnalyticsManager.getInstance().trackChaView(station, topic.getName(), topic.getId());
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Log.e(TAG, "could not retrieve topicId... chat event not sent...." + topicId, throwable);
			}
		});
	}

	/**
	 * With no pages, the own profile stays and the listener fires at once. Otherwise the dialog
	 * lists the own name first, then each page. Example: pages [A, B] give the choices [Me, A, B].
	 * Picking "Me" matches no page, so the identity stays as it was.
	 */
	private void selectChatProfileAccount(final FragmentManager fragmentManager, SelectProfileAccountListener listener) {
		getProfileAccounts(new AccountsResultListener() {
			@Override
			public void onResult(final List<ChatProfileAccount> accounts) {
				if (accounts == null || accounts.size() <= 0) {
					if (listener != null)
						listener.onSuccess();

					return;
				}

				// 1. show dialog with all choices
				ChatDialog dialog = new ChatDialog();
				List<String> chatNames = new ArrayList<>();

				// The current Profile was set by the login callback earlier on this path.
				chatNames.add(Profile.getCurrentProfile().getName());

				for(ChatProfileAccount account : accounts) {
					chatNames.add(account.getName());
				}
				dialog.setChatProfiles(chatNames);
				dialog.setListener(new ChatDialog.ChatSelectedListener() {
					@Override
					public void onChatSelected(String chatSelection) {
						// 2. on choice is made, use it and continue
						for(ChatProfileAccount account :accounts) {
							// Matching is by display name with no break, so if two pages share a
							// name the last one wins.
							if (account.getName().equals(chatSelection)) {
								currentChatProfileId = account.getId();
								currentChatProfileName = account.getName();
								currentChatProfileToken = account.getAccessToken();
								sharedPreferences.edit()
										.putString(KEY_CURRENT_CHAT_PROFILE_ID,currentChatProfileId)
										.putString(KEY_CURRENT_CHAT_PROFILE_NAME,currentChatProfileName)
										.putString(KEY_CURRENT_CHAT_PROFILE_TOKEN,currentChatProfileToken).apply();
							}
						}
						// Fires whatever was picked, so the flow always goes on to onSuccessFirst.
						if (listener != null)
							listener.onSuccess();
					}
				});

				dialog.show(fragmentManager,"dialog");
			}
		});
	}

	/**
	 * Needed so the SDK can deliver the login result to the callback registered in the
	 * constructor.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The avatar is the Graph profile-picture URI for the current id at 150x150; the name, code
	 * and token all come from the current chat identity.
	 */
	public ChatComment buildChatComment(String comment) {
		ChatComment chatComment = new ChatComment();
		chatComment.setComment(comment);
		chatComment.setDate(new Date());
		ChatUser user = new ChatUser();
		user.setName(currentChatProfileName);
		user.setAvatar(com.facebook.internal.ImageRequest.getProfilePictureUri(currentChatProfileId,
				PROFILE_IMG_WIDTH, PROFILE_IMG_HEIGHT).toString());
		user.setCode(currentChatProfileId);
		user.setToken(currentChatProfileToken);
		chatComment.setUser(user);
		return chatComment;
	}

	/**
	 * EULA consent is saved before login starts, so later calls to chatLogin skip the EULA even if
	 * this login fails. On failure the given listener is never called.
	 */
	public void loginWithListener(Activity activity, final FragmentManager fragmentManager, ChatLoginListener listener) {
		sharedPreferences.edit().putBoolean(KEY_EULA_AGREE, true).apply();

		// 1. login with facebook
		login(activity, new LoginResultListener() {
			@Override
			public void onSucccess() {
				// 2. get 'accounts' associated with this login
				selectChatProfileAccount(fragmentManager, () -> listener.onSuccessFirst());
			}

			@Override
			public void onFail() {
				Log.e(TAG,"Error on login");
			}
		});
	}

	/**
	 * The listener waits in resultList until the callback settles. pages_show_list is the
	 * permission that lets me/accounts return the user's pages.
	 */
	public void login(Activity activity, LoginResultListener listener) {
		resultList.add(listener);
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "pages_show_list"));
	}


	public interface AccountsResultListener {
		void onResult(List<ChatProfileAccount> accountList);
	}

	/**
	 * Each item in "data" becomes a ChatProfileAccount made from its id, name and access_token,
	 * with "" for any missing field. The listener, if set, always gets a non-null list, which may
	 * be empty or partial.
	 */
	public void getProfileAccounts(final AccountsResultListener listener) {
		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"me/accounts",
				null,
				HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						// the raw response holds page access tokens, so it is not logged
						Log.d(TAG, "getProfileAccounts response received");
						List<ChatProfileAccount> chatProfileAccountList = new ArrayList<ChatProfileAccount>();
						try {

							JSONObject json = response.getJSONObject();
							// getJSONObject returns null on an error response, so that case gives
							// an empty list rather than an exception.
							JSONArray data = json != null ? json.getJSONArray("data") : new JSONArray();
							for (int i =0 ; i < data.length() ; i++) {
								JSONObject post = (JSONObject) data.get(i);
								ChatProfileAccount chatProfileAccount = new ChatProfileAccount(post.optString("id"), post.optString("name"), post.optString("access_token"));
								chatProfileAccountList.add(chatProfileAccount);
							}

						} catch (JSONException e) {
							// Items parsed before the exception stay in the list that is still
							// delivered below.
							Log.e(TAG, "Could not retrieve user accounts for user:" + Profile.getCurrentProfile().getId(), e);
						}

						if (listener != null)
							listener.onResult(chatProfileAccountList);
					}
				}
		);
		request.executeAsync();
	}

	public interface ChatEulaListener {
		void onAgree();
		void onDismiss();
	}

	/**
	 * onSuccess means a session already existed; onSuccessFirst means a fresh login plus account
	 * selection has just finished.
	 */
	public interface ChatLoginListener {
		void onSuccess();
		void onSuccessFirst();
	}

	public interface SelectProfileAccountListener {
		void onSuccess();
	}

	/**
	 * The VIEW type sends sendChatEvent down its trackChaView branch, which records only the
	 * station and topic.
	 */
	public void sendViewEvent(String topicId, Station station, Event.NameEnum name) {
		sendChatEvent(topicId, station, name, null, Event.TypeEnum.VIEW);
	}

	public String getCurrentChatProfileId() {
		return currentChatProfileId;
	}

	/**
	 * Gives out a read-only view so callers cannot push states into the subject.
	 */
	public Observable<Boolean> getLoginStateObservable() {
		return loginStateObservable.asObservable();
	}
}
