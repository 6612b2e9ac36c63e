/*
 * Checks the info panel that MainActivity shows inside its main content fragment, a
 * MultiStateView. A notice is shown ahead of ordinary info, and tapping the panel opens the shown
 * item's URL. A failed load shows the error state, and tapping its error text reloads and shows
 * the newest info.
 */
package jp.solvolin.blog.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.kennyc.view.MultiStateView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.activity.MainActivity;

public class InfoFragmentTest extends ServerTestBase {
	private ActivityController<MainActivity> controller;

	@After
	public void closeMain() {
		controller.pause().stop().destroy();
	}

	private MultiStateView launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// InfoFragment is a child of the fragment tagged "fragment:main_content", held in that
		// fragment's R.id.fragment container.
		InfoFragment info = (InfoFragment) main.getSupportFragmentManager().findFragmentByTag("fragment:main_content")
				.getChildFragmentManager().findFragmentById(R.id.fragment);
		// The fragment's root view is the MultiStateView itself, so its state and subviews are
		// read from it.
		return (MultiStateView) info.getView();
	}

	@Test
	public void showsFirstNoticeAndOpensIt() {
		logIn();
		server.store.addInfo("情報その1", "http://info.example/1");
		server.store.addNotice("お知らせ", "http://info.example/notice");
		// The notice was added after the info item and is the one shown.
		MultiStateView state = launch();
		waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_CONTENT);
		assertEquals("お知らせ", ((TextView) state.findViewById(R.id.InfoFragment_TextView_Subject)).getText().toString());
		// A tap on the panel opens the shown item's URL with an ACTION_VIEW intent.
		state.performClick();
		Intent browser = Shadows.shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://info.example/notice", browser.getDataString());
	}

	@Test
	public void failedLoadShowsErrorTextThatRetriesAndShowsInfo() {
		// Launching before logIn makes the first load fail, which puts the panel in the error
		// state.
		MultiStateView state = launch();
		waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_ERROR);
		logIn();
		server.store.addInfo("古い情報", "http://info.example/1");
		// Of the two info items, the one added later is shown after the retry.
		server.store.addInfo("新しい情報", "http://info.example/2");
		state.findViewById(R.id.StateFrame_Error_TextView).performClick();
		waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_CONTENT);
		assertEquals("新しい情報", ((TextView) state.findViewById(R.id.InfoFragment_TextView_Subject)).getText().toString());
	}
}
