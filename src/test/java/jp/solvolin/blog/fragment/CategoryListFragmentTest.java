/*
 * Drives CategoryListFragment inside CategoryEditActivity against a blog with three categories. It
 * covers adding a category and renaming one through the name dialog, deleting through select mode
 * and its confirmation, refusing categories that still have articles, and the toasts for a partly
 * failed delete or too many categories. The helpers click menu items and rows, idle the looper,
 * and read the latest dialog. They also read the private actionMode through reflection, so the
 * order is: the menu opens the dialog or mode, then rows are clicked, then the dialog button is
 * pressed.
 */
package jp.solvolin.blog.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.activity.CategoryEditActivity;
import jp.solvolin.blog.datasets.Category;
import jp.solvolin.blog.stubserver.BlogStore;

public class CategoryListFragmentTest extends ServerTestBase {
	private CategoryEditActivity activity;
	private CategoryListFragment list;
	/**
	 * Server-side blog seeded by openEditor; the tests read its categories back from the store.
	 */
	private BlogStore.Blog blog;

	/** A blog with "日記" (one article), "写真" and "旅行" (none), its category editor open and loaded. */
	private void openEditor() {
		blog = server.store.addBlog("旅の記録", false, false);
		// Only "日記" gets an article, which makes it the one category that cannot be deleted.
		server.store.addArticle(blog.id, "記事", "本文").categoryId = server.store.addCategory(blog.id, "日記").id;
		server.store.addCategory(blog.id, "写真");
		server.store.addCategory(blog.id, "旅行");
		logIn();
		activity = Robolectric.buildActivity(CategoryEditActivity.class,
				CategoryEditActivity.createIntent(app, blog.id)).setup().get();
		list = (CategoryListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// Loading is asynchronous, so the test waits until all three rows are in the adapter.
		waitFor(() -> names().size() == 3);
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		// The adapter is null until the first load finishes, and the helper returns an empty list
		// then.
		for (int i = 0; list.listView.getAdapter() != null && i < list.listView.getAdapter().getCount(); i++)
			names.add(((Category) list.listView.getAdapter().getItem(i)).name);
		return names;
	}

	private void clickRow(String name) {
		int position = names().indexOf(name);
		// performItemClick needs a row view, so one is built from the adapter; the position
		// doubles as the row id.
		list.listView.performItemClick(list.listView.getAdapter().getView(position, null, list.listView), position, position);
	}

	private static Dialog dialog() {
		// Idles the main looper first so that a dialog shown through posted work already exists.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** The add/rename dialog's OK button. */
	private static Button okButton() {
		// The name dialog is a support-library AlertDialog, unlike the framework dialog used for
		// delete confirmation.
		return ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Types a name into the add/rename dialog (its only field has the focus) and presses OK. */
	private static void enterName(String name) {
		((EditText) dialog().getCurrentFocus()).setText(name);
		okButton().performClick();
	}

	/** Select mode from the menu, then the rows tapped. */
	private ActionMode select(String... names) throws Exception {
		Shadows.shadowOf(activity).clickMenuItem(R.id.CategoryEdit_Menu_ModeSelect);
		for (String name : names)
			clickRow(name);
		return actionMode();
	}

	/**
	 * actionMode is private, so reflection reads it; it is null until select mode starts.
	 */
	private ActionMode actionMode() throws Exception {
		Field field = CategoryListFragment.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		return (ActionMode) field.get(list);
	}

	/** Delete in select mode, then OK in the confirmation. */
	private void delete(ActionMode mode) {
		mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
		((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void addRenameAndDeleteCategories() throws Exception {
		openEditor();
		Shadows.shadowOf(activity).clickMenuItem(R.id.CategoryEdit_Menu_AddCategory);
		// OK stays disabled while the name field is empty.
		assertFalse(okButton().isEnabled());
		enterName("料理");
		waitFor(() -> names().contains("料理"));

		clickRow("写真");
		enterName("風景");
		waitFor(() -> names().contains("風景") && !names().contains("写真"));

		// "日記" is refused because it has an article, so only "風景" and "旅行" are deleted. That
		// leaves "日記" and "料理" locally and two categories on the server.
		delete(select("日記", "風景", "旅行"));
		waitFor(() -> names().equals(List.of("日記", "料理")));
		assertEquals(activity.getString(R.string.CagegoryEdit_Toast_Delete_Success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.store.categoriesOf(blog.id).size());

		// With two categories already present, the server refuses a third, and the overflow toast
		// appears.
		server.store.maxCategories = 2;
		Shadows.shadowOf(activity).clickMenuItem(R.id.CategoryEdit_Menu_AddCategory);
		enterName("音楽");
		waitFor(() -> activity.getString(R.string.BlogPref_Toast_ErrorCategoryOverflow).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void onlyCategoriesWithoutArticlesCanBeSelected() throws Exception {
		openEditor();
		ActionMode mode = select("日記");
		assertEquals("記事が1件あるカテゴリは削除できません", ShadowToast.getTextOfLatestToast());
		// The title is the selected count followed by the label; "日記" was refused, so the count is
		// 0.
		assertEquals("0" + activity.getString(R.string.General_MultiSelected), mode.getTitle());
		clickRow("写真");
		assertEquals("1" + activity.getString(R.string.General_MultiSelected), mode.getTitle());
	}

	@Test
	public void aLongPressOnACategoryWithArticlesStartsTheModeWithoutIt() throws Exception {
		openEditor();
		int position = names().indexOf("日記");
		// Calling onItemLongClick directly with a null view still returns true and starts select
		// mode, with the category that has articles left out.
		assertTrue(list.onItemLongClick(list.listView, null, position, position));
		assertEquals("記事が1件あるカテゴリは削除できません", ShadowToast.getTextOfLatestToast());
		assertEquals("0" + activity.getString(R.string.General_MultiSelected), actionMode().getTitle());
	}

	@Test
	public void aPartlyFailedDeleteIsReported() throws Exception {
		openEditor();
		ActionMode mode = select("写真", "旅行");
		// One of the two selected categories is removed from the server before the delete. One
		// request then fails and the failure toast shows, while the other succeeds, leaving one
		// category.
		server.store.categories.remove(server.store.categoriesOf(blog.id).get(2));
		delete(mode);
		waitFor(() -> activity.getString(R.string.CagegoryEdit_Toast_Delete_Failure).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.categoriesOf(blog.id).size());
	}
}
