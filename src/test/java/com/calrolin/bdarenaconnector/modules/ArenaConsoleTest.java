/*
 * Drives the Arena console through Robolectric as a player would, tapping views and filling
 * dialogs, and checks the results both on screen and in the Accounts records. Most tests call
 * open, which restarts the SDK, can authenticate the device player, chooses the console sections
 * and builds the activity from the intent the console controller started. The controller and
 * console fields then serve later steps, including recreate. tap, fade, idle and await advance
 * Robolectric's main looper, since work posted to it, such as screen updates for server replies,
 * runs only while the looper is idled. Static state is reset in tearDown.
 */
package com.calrolin.bdarenaconnector.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.ArenaTestSupport;
import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaSettings;
import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.modules.me.BDMeEditProfileFragment;
import com.calrolin.bdarenaconnector.modules.me.BDMeFragment;
import com.calrolin.bdarenaconnector.modules.leaderboards.BDLeaderboardsFragment;
import com.calrolin.bdarenaconnector.modules.me.BDProfileRegistrationFragment;
import com.calrolin.bdarenaconnector.ui.BDRefreshableListView;
import com.calrolin.bdarenaconnector.utils.BDUtils;
import com.db.DatabaseAccessor;
import com.lannorio.paroleintrecciate.CategoryActivity;
import com.lannorio.paroleintrecciate.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import arena.Accounts;
import arena.ArenaStandIn;

/** The Arena console, tapped through as a player does, against the Arena stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArenaConsoleTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BDArenaConnector arena;
	private ActivityController<BDArenaConsoleActivity> controller;
	private BDArenaConsoleActivity console;
	/**
	 * Achievements reported through the SDK listener; open replaces the list, and tests await its
	 * size before reading the screen.
	 */
	private List<BDArenaAchievementData> reported;

	@After
	public void tearDown() {
		// A static flag, so it is cleared here to keep one test's console from carrying into the
		// next test in the same JVM.
		BDArenaConsoleActivity.isRunning = false;
		DatabaseAccessor.closeDB();
	}

	@Test
	public void trophyOpensTheConsoleOnMeOnlyForAnAuthenticatedPlayer() throws Exception {
		// No open() here: the console is reached from the app's home screen, and the trophy is
		// tapped only after authentication because it is gated on it.
		arena = ArenaTestSupport.start(app, new BDArenaConnectorAdapter() {});
		CategoryActivity home = Robolectric.setupActivity(CategoryActivity.class);
		await(arena::isLocalPlayerAuthenticated);
		home.findViewById(R.id.trophyView).performClick();

		// The click starts the console through the application, so the intent is taken from
		// Robolectric's record of started activities and the console is built from it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BDArenaConsoleActivity.class.getName(), intent.getComponent().getClassName());
		console = Robolectric.buildActivity(BDArenaConsoleActivity.class, intent).setup().get();
		assertTrue(console.getCurrentFragment() instanceof BDMeFragment);
		// Left and right tab slots hold one item each, and the centre slot is hidden.
		assertEquals(1, ((LinearLayout) view(R.id.tab_item_left)).getChildCount());
		assertEquals(View.GONE, view(R.id.tab_item_center).getVisibility());
		assertEquals(1, ((LinearLayout) view(R.id.tab_item_right)).getChildCount());
		assertEquals("Chiudi", text(console, R.id.right_btn));
		tap(view(R.id.right_btn));
		assertTrue(console.isFinishing());

		// a new start of the SDK that has not authenticated yet
		ArenaTestSupport.start(app, new BDArenaConnectorAdapter() {});
		// After a restart that has not authenticated, the trophy shows a toast instead of starting
		// anything; the queue is empty because the earlier intent was already taken.
		home.findViewById(R.id.trophyView).performClick();
		assertEquals("Non sei connesso ad Arena.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void meShowsThePlayerWhoLogsInAndOutAndCanResetThePassword() throws Exception {
		Accounts.Player giulia = registered("giulia@example.com", "Giulia", "segreta1", "F", 1990);
		giulia.avatar = png(Color.MAGENTA);
		giulia.avatarVersion = 1;
		// The device player is authenticated but not registered, so the name shown is the device
		// player's nickname and the button offers to log in.
		open(false);
		assertEquals(arena.getLocalPlayerData().getNickname(), text(console, R.id.nameTextView));
		assertEquals("Accedi", text(console, R.id.log_in_out_button));

		tap(view(R.id.log_in_out_button));
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, R.id.emailEditText, "giulia@example.com");
		type(login, R.id.passwordEditText, "sbagliata");
		tap(login.findViewById(R.id.submitButton));
		// The login reply arrives asynchronously, so the alert is polled for by title.
		AlertDialog error = awaitAlert("Accesso non riuscito");
		assertEquals("Email o password errate.", shadowOf(error).getMessage().toString());
		// Confirming the error opens a new login dialog that keeps the email typed before.
		tap(error.getButton(AlertDialog.BUTTON_POSITIVE));
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(login, again);
		assertEquals("giulia@example.com", text(again, R.id.emailEditText));

		type(again, R.id.passwordEditText, "segreta1");
		tap(again.findViewById(R.id.submitButton));
		// Login completes asynchronously; the button text switching is what shows it has finished.
		await(() -> "Esci".equals(text(console, R.id.log_in_out_button)));
		assertEquals("Giulia", text(console, R.id.nameTextView));
		// The age is the current year minus the birth year.
		assertEquals((BDUtils.getYear() - 1990) + " anni, Femmina", text(console, R.id.infoTextView));
		assertEquals("Modifica profilo", text(console, R.id.register_button));
		// The avatar loads asynchronously; awaitColor compares the centre pixel with the PNG's
		// colour.
		awaitColor((ImageView) view(R.id.photoImageView), Color.MAGENTA);

		tap(view(R.id.log_in_out_button));
		// After logout it waits until both the SDK is no longer registered and the shown name is
		// the device player's again.
		await(() -> !arena.isLocalPlayerRegistered() && arena.getLocalPlayerData().getNickname().equals(text(console, R.id.nameTextView)));
		assertEquals("Accedi", text(console, R.id.log_in_out_button));

		tap(view(R.id.log_in_out_button));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialogForgotPassLabel));
		Dialog reset = ShadowDialog.getLatestDialog();
		type(reset, R.id.emailEditText, "giulia@example.com");
		tap(reset.findViewById(R.id.submitButton));
		assertEquals("Ti abbiamo inviato un'email per reimpostare la password.",
				shadowOf(awaitAlert("Email inviata")).getMessage().toString());
	}

	@Test
	public void registrationAlertsEachInvalidInputThenRegistersAndReturnsToMe() throws Exception {
		open(false);
		tap(view(R.id.register_button));
		assertTrue(console.getCurrentFragment() instanceof BDProfileRegistrationFragment);

		// Each save tries again with one more field fixed, so the order of the alerts is the order
		// of the checks: email, nickname, password, length of at least 6, match, gender, year.
		saveAndExpect("Dati non validi", "Inserisci un indirizzo email valido.");
		type(console, R.id.emailEditText, "mario.rossi@");
		saveAndExpect("Dati non validi", "Inserisci un indirizzo email valido.");
		type(console, R.id.emailEditText, "mario.rossi@example.com");
		saveAndExpect("Dati non validi", "Inserisci un nickname.");
		type(console, R.id.nicknameEditText, "Mario");
		saveAndExpect("Dati non validi", "Inserisci una password.");
		type(console, R.id.passwordEditText, "abc");
		saveAndExpect("Password troppo corta", "La password deve avere almeno 6 caratteri.");
		type(console, R.id.passwordEditText, "segreta1");
		type(console, R.id.retypePasswordEditText, "segreta2");
		// A mismatch alert has a title and an empty message.
		saveAndExpect("Le password non coincidono.", "");
		type(console, R.id.retypePasswordEditText, "segreta1");
		saveAndExpect("Dati non validi", "Scegli il sesso.");
		choose(R.id.genderButton, "Maschio");
		assertEquals("Maschio", text(console, R.id.genderButton));
		saveAndExpect("Dati non validi", "Scegli l'anno di nascita.");
		// Picking the age range opens the year list in the same dialog, so the year is chosen with
		// button 0; the current year minus 20 shows as age 20.
		choose(R.id.ageButton, "Da 15 a 34 anni");
		choose(0, String.valueOf(BDUtils.getYear() - 20));
		assertEquals("Età: 20", text(console, R.id.ageButton));
		pickPhoto(Color.CYAN);

		// The policy text opens a VIEW intent on the Italian privacy URL.
		tap(view(R.id.register_policy_text));
		Intent privacy = shadowOf(console).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals(BDArenaSettings.getPrivacyURL("it"), privacy.getDataString());

		// Saving registers the player and returns to Me; fade lets the transition finish before
		// views are read.
		tap(view(R.id.right_btn));
		await(() -> console.getCurrentFragment() instanceof BDMeFragment);
		fade();
		assertTrue(arena.isLocalPlayerRegistered());
		assertEquals("Mario", text(console, R.id.nameTextView));
		assertEquals("20 anni, Maschio", text(console, R.id.infoTextView));
		awaitColor((ImageView) view(R.id.photoImageView), Color.CYAN);
		// The account on the server side now stores the gender as "M".
		assertEquals("M", Accounts.byEmail("mario.rossi@example.com").gender);
	}

	@Test
	public void editProfileSavesItsFieldsAndAsksTheOldPasswordForANewOne() throws Exception {
		Accounts.Player luca = registered("luca@example.com", "Luca", "segreta1", "M", 1980);
		open(false);
		// Logged in through the SDK rather than the dialog, so the test starts in the edit screen.
		arena.loginWithEmail("luca@example.com", "segreta1");
		await(arena::isLocalPlayerRegistered);
		tap(view(R.id.register_button));
		assertTrue(console.getCurrentFragment() instanceof BDMeEditProfileFragment);
		assertEquals("Luca", text(console, R.id.nicknameEditText));
		assertEquals("Maschio", text(console, R.id.genderButton));

		type(console, R.id.nicknameEditText, "Luca B.");
		choose(R.id.genderButton, "Femmina");
		choose(R.id.ageButton, "Da 35 a 54 anni");
		choose(0, String.valueOf(BDUtils.getYear() - 40));
		pickPhoto(Color.YELLOW);
		tap(view(R.id.right_btn));
		await(() -> console.getCurrentFragment() instanceof BDMeFragment);
		// The account record on the server side shows each edited field.
		assertEquals("Luca B.", luca.nickname);
		assertEquals("F", luca.gender);
		assertEquals(BDUtils.getYear() - 40, luca.dateOfBirth);
		assertNotNull(luca.avatar);

		fade();
		tap(view(R.id.register_button));
		// The change-password button reveals the new password fields.
		tap(view(R.id.changePasswordButton));
		type(console, R.id.passwordEditText, "nuova123");
		type(console, R.id.retypePasswordEditText, "nuova123");
		tap(view(R.id.right_btn));
		// Saving a new password first asks for the old one in a dialog; the change is applied only
		// after OK.
		Dialog old = ShadowDialog.getLatestDialog();
		type(old, R.id.oldPasswordEditText, "segreta1");
		tap(old.findViewById(R.id.okButton));
		await(() -> console.getCurrentFragment() instanceof BDMeFragment);
		assertEquals("nuova123", luca.password);
	}

	@Test
	public void editProfileStillShowsTheDefaultAvatarForAClearedPhotoWhenRecreated() throws Exception {
		Accounts.Player sara = registered("sara@example.com", "Sara", "segreta1", "F", 1985);
		sara.avatar = png(Color.MAGENTA);
		sara.avatarVersion = 1;
		open(false);
		arena.loginWithEmail("sara@example.com", "segreta1");
		await(arena::isLocalPlayerRegistered);
		tap(view(R.id.register_button));
		tap(view(R.id.photoContainer));
		// Item 2 of the photo menu clears the photo; item 1 is the gallery, as used in pickPhoto.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		fade();

		// Recreation must keep both the edit fragment and the cleared photo.
		console = controller.recreate().get(); // e.g. the device turned
		fade();
		assertTrue(console.getCurrentFragment() instanceof BDMeEditProfileFragment);
		Drawable photo = ((ImageView) view(R.id.photoImageView)).getDrawable();
		assertNotNull(photo);
		// The cleared photo shows the default avatar drawable.
		assertEquals(R.drawable.bdarenaconnector_profile_image_default, shadowOf(photo).getCreatedFromResId());
	}

	@Test
	public void leaderboardShowsScoresLoadsMoreAndReloadsWhenPulled() throws Exception {
		ArenaStandIn.start();
		// below the other tests' top scores (10000000 and more), above all their others
		Accounts.Player[] top = new Accounts.Player[30];
		// Scores of 9000000 minus i rank the thirty players in index order, from Campione0 first
		// to Campione29 last, and each has a distinct blue avatar shade 100 plus i.
		for (int i = 0; i < top.length; i++) {
			top[i] = registered("lb" + i + "@example.com", "Campione" + i, "segreta1", "M", 1990);
			top[i].avatar = png(Color.rgb(0, 0, 100 + i));
			top[i].avatarVersion = 1;
			setScore(top[i], 9000000 - i);
		}
		open(false);
		tap(view(R.id.tab_item_right));
		assertEquals("Classifiche", text(console, R.id.center_tv));
		// The first page holds 25 rows.
		await(() -> detailList() != null && rows().getCount() == 25);
		assertEquals("Classifica generale", ((ViewPager) view(R.id.pager)).getAdapter().getPageTitle(0));
		ListView list = detailList();
		int above = 0;
		// Other players may rank above, so Campione0's row is found by scanning.
		while (!"Campione0".equals(name(above)))
			above++;
		View row = rows().getView(above, null, list);
		// Positions are shown from 1.
		assertEquals(String.valueOf(above + 1), text(row, R.id.positionTextView));
		assertEquals(console.getResources().getQuantityString(R.plurals.leaderboards_score_points, 9000000, 9000000),
				text(row, R.id.pointsTextView));
		awaitColor((ImageView) row.findViewById(R.id.imageImageView), Color.rgb(0, 0, 100));

		// The centre spinner is the ProgressBar among the list's siblings; it is hidden once the
		// rows are in.
		View centre = null;
		ViewGroup screen = (ViewGroup) list.getParent();
		for (int i = 0; i < screen.getChildCount(); i++)
			if (screen.getChildAt(i) instanceof ProgressBar)
				centre = screen.getChildAt(i);
		assertEquals(View.GONE, centre.getVisibility());

		// recreated, e.g. turned: the rows come back with the footer that loads more
		console = controller.recreate().get();
		fade();
		await(() -> detailList() != null && rows().getCount() == 25);
		list = detailList();
		// The last adapter item is the footer that loads more.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.getVisibility());

		// the player's session ends on the server: loading more fails, and the footer offers it again
		String token = arena.getAccessToken();
		Integer auid;
		synchronized (Accounts.class) {
			auid = Accounts.tokens.remove(token);
		}
		View more = footer.findViewById(R.id.footerTextView);
		more.performClick();
		fade();
		// After the failure the footer shows its text again and hides its spinner, offering to
		// load more again.
		await(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.progressBar).getVisibility());
		synchronized (Accounts.class) {
			Accounts.tokens.put(token, auid);
		}

		footer.findViewById(R.id.footerTextView).performClick();
		// Tasks run one at a time so the spinner can be seen before the reply arrives and hides
		// it.
		while (footer.findViewById(R.id.footerTextView).getVisibility() == View.VISIBLE)
			ShadowLooper.runMainLooperOneTask(); // until the footer swaps its text for its spinner and asks for more
		assertEquals(View.VISIBLE, footer.findViewById(R.id.progressBar).getVisibility());
		await(() -> rows().getCount() > 25);
		// After loading more, all thirty players appear on consecutive rows, Campione29 29 rows
		// below Campione0.
		assertEquals("Campione29", name(above + 29));

		// Moves the last player above Campione0, so a reload must change the first of the thirty
		// rows.
		setScore(top[29], 9500000);
		list.scrollListBy(-list.getHeight()); // back at the top, where the pull starts
		pull(list);
		// A copy is needed because above is reassigned in the loop and the lambda needs an
		// effectively final value.
		int first = above;
		// Pulling reloads only the first page, so the count drops back to 25 and Campione29 takes
		// Campione0's old row.
		await(() -> rows().getCount() == 25 && "Campione29".equals(name(first)));
	}

	@Test
	public void leaderboardsAloneCanBePulledAgainAfterAFailureAndSurviveRecreation() throws Exception {
		// opened before the device player is authenticated: the leaderboards can't be had yet
		open(false, false, false);
		assertTrue(console.getCurrentFragment() instanceof BDLeaderboardsFragment);
		BDRefreshableListView empty = (BDRefreshableListView) view(R.id.list);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.offlineTextView).getVisibility());
		pull(empty);
		// The pull fails without auth, and the refresh spinner is hidden again.
		assertEquals(View.GONE, empty.findViewById(R.id.refreshable_list_progress).getVisibility());

		arena.requestAuth();
		await(() -> view(R.id.offlineTextView).getVisibility() == View.GONE); // the screen has the auth
		// Now authenticated, the same pull loads the detail list and again hides the refresh
		// spinner.
		pull(empty);
		await(() -> detailList() != null);
		assertEquals(View.GONE, empty.findViewById(R.id.refreshable_list_progress).getVisibility());

		// recreated twice, e.g. turned and turned back; each time the state is saved
		console = controller.recreate().get();
		fade();
		console = controller.recreate().get();
		fade();
		assertTrue(console.getCurrentFragment() instanceof BDLeaderboardsFragment);
		assertTrue(console.getCurrentFragment().isAdded());
	}

	@Test
	public void achievementsSwitchedOnShowPercentRingsEarnedIconsAndTheEarnedCount() throws Exception {
		open(true);
		arena.getAchievementsConnector().reportAchievement(1, 100f);
		// Each report is awaited before the next, so the two callbacks arrive in order.
		await(() -> reported.size() == 1);
		arena.getAchievementsConnector().reportAchievement(2, 40f);
		await(() -> reported.size() == 2);
		// With achievements switched on, the centre tab slot holds an item.
		assertEquals(1, ((LinearLayout) view(R.id.tab_item_center)).getChildCount());
		tap(view(R.id.tab_item_right));
		assertEquals("Obiettivi", text(console, R.id.center_tv));
		await(() -> text(console, R.id.achievementsInfo).length() > 0);
		// Only the achievement at 100 counts as earned; the one at 40 does not.
		assertEquals("1 di 2 obiettivi raggiunti", text(console, R.id.achievementsInfo));

		ListView list = (ListView) view(R.id.list);
		// An earned achievement shows its top icon and hides the percent ring.
		View earned = list.getAdapter().getView(1, null, list);
		assertEquals("Primo puzzle", text(earned, R.id.nameTextView));
		assertEquals(View.VISIBLE, earned.findViewById(R.id.topachievementIV).getVisibility());
		assertEquals(View.INVISIBLE, earned.findViewById(R.id.ringachievementIV).getVisibility());
		// One still in progress shows its percent ring and text and hides the top icon.
		View running = list.getAdapter().getView(2, null, list);
		assertEquals("Cruciverbista", text(running, R.id.nameTextView));
		assertEquals("40 %", text(running, R.id.achievementPercTV));
		assertEquals(View.VISIBLE, running.findViewById(R.id.ringachievementIV).getVisibility());
		assertEquals(View.INVISIBLE, running.findViewById(R.id.topachievementIV).getVisibility());
	}

	/** A fresh SDK with the device player authenticated, and the console opened as the app opens it. */
	private void open(boolean achievements) throws Exception {
		// Me section shown and the device player authenticated.
		open(true, achievements, true);
	}

	/** As open(achievements), with or without the ME section and the device player's auth. */
	private void open(boolean me, boolean achievements, boolean auth) throws Exception {
		// A new list for each open, so counts start from zero after the SDK restarts.
		reported = new java.util.ArrayList<>();
		arena = ArenaTestSupport.start(app, new BDArenaConnectorAdapter() {
			@Override
			public void arenaAchievementsReportAchievementSuccessfullyCompletedWithData(BDArenaAchievementData a) {
				reported.add(a);
			}
		});
		// With auth, the console opens only after the device player is authenticated.
		if (auth) {
			arena.requestAuth();
			await(arena::isLocalPlayerAuthenticated);
		}
		// The section settings are set before the console is built, so the activity is created
		// with them.
		BDArenaUISettings.setShowMeSection(me);
		BDArenaUISettings.setShowLeaderboardsSection(true);
		BDArenaUISettings.setShowAchievementsSection(achievements);
		BDArenaConsoleController.getInstance().initArenaConsole(app);
		// initArenaConsole starts the activity through the application; the intent is taken from
		// that record.
		controller = Robolectric.buildActivity(BDArenaConsoleActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		console = controller.get();
	}

	/**
	 * Creates the account directly in the Accounts records, already registered, without going
	 * through the SDK.
	 */
	private static Accounts.Player registered(String email, String nickname, String password, String gender, int born) {
		Accounts.Player p = Accounts.newPlayer();
		p.email = email;
		p.nickname = nickname;
		p.password = password;
		p.gender = gender;
		p.dateOfBirth = born;
		p.registered = true;
		return p;
	}

	/** Sets the player's score on the stand-in's leaderboard 100, as that player's SDK would. */
	private static void setScore(Accounts.Player p, int score) throws Exception {
		// Connects to port 3030 on loopback and reads the first line before sending.
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 3030)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			in.readLine();
			// A new token for the player is issued so the request is accepted as coming from that
			// player.
			JSONObject params = new JSONObject().put("auid", p.auid).put("accessToken", Accounts.newToken(p.auid))
					.put("leaderboardId", 100).put("score", score);
			// The request is JSON ended by "\r"; reading up to the next '\r' waits until the reply
			// is complete, so the score is set before the method returns.
			s.getOutputStream().write((new JSONObject().put("method", "set_score").put("params", params) + "\r").getBytes());
			while (in.read() != '\r') {
			}
		}
	}

	/**
	 * A 40 by 40 PNG of one colour, so any pixel, including the centre one read by colorOf, has
	 * that colour.
	 */
	private static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Taps the photo, picks "choose from the gallery" and hands back a picture of that colour. */
	private void pickPhoto(int color) throws Exception {
		tap(view(R.id.photoContainer));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(console).getNextStartedActivityForResult().intent;
		// The gallery option must open the system document picker.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		File photo = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(png(color));
		}
		// The picked file is written to the cache directory and handed back as the activity
		// result.
		shadowOf(console).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
	}

	/** Taps the button, then the list dialog's item with that text (0: the dialog already open). */
	private void choose(int button, String item) {
		// With button 0 no tap is made and the latest dialog's list is used as it is.
		if (button != 0)
			tap(view(button));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (item.equals(((TextView) row).getText().toString())) {
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		// Fails when no row has that text, rather than leaving the choice unmade.
		throw new AssertionError("no item " + item);
	}

	/**
	 * The latest alert must be showing with that title and message; it is dismissed so the next
	 * save's alert is the latest one.
	 */
	private void saveAndExpect(String title, String message) {
		tap(view(R.id.right_btn));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(title, shadowOf(alert).getTitle().toString());
		assertEquals(message, shadowOf(alert).getMessage().toString());
		alert.dismiss();
	}

	private AlertDialog awaitAlert(String title) throws InterruptedException {
		await(() -> {
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf also handles a missing title.
			return a != null && a.isShowing() && title.equals(String.valueOf(shadowOf(a).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The pager's children include its title strip; the first other child is a page, whose list is
	 * returned, or null before any page exists.
	 */
	private ListView detailList() {
		ViewGroup pager = (ViewGroup) view(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (!(pager.getChildAt(i) instanceof PagerTitleStrip))
				return (ListView) pager.getChildAt(i).findViewById(R.id.list);
		return null;
	}

	private String name(int row) {
		return text(rows().getView(row, null, detailList()), R.id.nameTextView);
	}

	/**
	 * Unwraps the header and footer adapter so counts and rows cover only leaderboard entries, not
	 * the footer.
	 */
	private android.widget.ListAdapter rows() {
		return ((HeaderViewListAdapter) detailList().getAdapter()).getWrappedAdapter();
	}

	/**
	 * A drag of 390 pixels from near the top of the list, enough to trigger pull to refresh.
	 */
	private void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
		idle();
	}

	private View view(int id) {
		return console.findViewById(id);
	}

	/**
	 * Finds the view under an Activity, a Dialog or a View and returns its text.
	 */
	private static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id)
				: root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void type(Object root, int id, String s) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
		((TextView) v).setText(s);
	}

	private void tap(View v) {
		v.performClick();
		fade();
	}

	/** Lets the screens' fades (at most 1 s) and pending work run. */
	private static void fade() {
		// Idles the main looper for up to one second of its clock, long enough for the screens'
		// fades.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 15 s. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Each pass idles the looper and sleeps 10 ms of real time, so background network threads
		// progress between checks; it fails after 15 s of real time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(10);
		}
	}

	private static void awaitColor(ImageView view, int color) throws InterruptedException {
		await(() -> colorOf(view.getDrawable()) == color);
	}

	/**
	 * Gives 0 for anything that is not a bitmap, such as a placeholder drawable, and otherwise the
	 * centre pixel.
	 */
	private static int colorOf(Drawable d) {
		if (!(d instanceof BitmapDrawable))
			return 0;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
