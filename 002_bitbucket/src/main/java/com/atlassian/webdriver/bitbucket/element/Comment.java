/*
 * Page object for one comment. It reads the author, text, HTML, id and version, and drives reply,
 * edit, like and delete. The nested forms and dialog do the follow-up work. A reply submit waits
 * for the comment count to grow and returns the last comment. An edit submit waits for its button
 * to disappear, then rebinds a Comment at the form's locatable. Deletion confirms through the
 * dialog and then waits for the delete link to hide.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;

import java.util.List;

import org.openqa.selenium.By;

public class Comment extends LegacyElementPageObject
{
	public static final String COMMENT_CLASS = "comment";

	public Comment (PageElement pageElement)
	{
		super(pageElement);
	}

	public Comment (By locator)
	{
		super(locator);
	}

	public Comment (By locator, TimeoutType timeoutType)
	{
		super(locator, timeoutType);
	}

	public Comment (WebDriverLocatable locatable, TimeoutType timeoutType)
	{
		super(locatable, timeoutType);
	}

	public Comment (By locator, WebDriverLocatable parent, TimeoutType timeoutType)
	{
		super(locator, parent, timeoutType);
	}

	public Comment (By locator, WebDriverLocatable parent)
	{
		super(locator, parent);
	}

	public String getAuthor ()
	{
		return find(By.cssSelector(".content .user-name")).getText();
	}

	public String getCommentText ()
	{
		return findCommentText().getText();
	}

	public String getCommentHtml ()
	{
		return ElementUtils.getHtml(findCommentText());
	}

	/**
	 * -1 marks "not read yet". The data-id attribute is parsed on the first call and then cached.
	 * Parsing throws NumberFormatException when the attribute is missing or not numeric.
	 */
	private long id = -1L;
	public long getCommentId ()
	{
		if (id == -1)
		{
			id = Long.parseLong(getAttribute("data-id"));
		}
		return id;
	}

	/**
	 * Same caching as the id: data-version is parsed once, with -1 meaning "not read yet".
	 */
	private int version = -1;
	public int getCommentVersion ()
	{
		if (version == -1)
		{
			version = Integer.parseInt(getAttribute("data-version"));
		}
		return version;
	}

	public ReplyCommentForm reply ()
	{
		find(By.className("reply")).click();
		return getReplyCommentForm();
	}

	/**
	 * Combines reply() and setText() and submit() into a single action
	 */
	public Comment replyWith (String text)
	{
		ReplyCommentForm replyForm = reply();
		replyForm.setText(text);
		return replyForm.submit();
	}

	public ReplyCommentForm getReplyCommentForm ()
	{
		// Searches only under this comment's replies list, waiting up to the default timeout.
		return find(By.cssSelector(".replies .comment-form-container"), ReplyCommentForm.class, defaultTimeout);
	}

	public EditCommentForm edit ()
	{
		find(By.cssSelector(".actions .edit")).click();
		// The form is only looked for after the edit action has been clicked.
		return getEditForm();
	}

	public Comment toggleLike ()
	{
		getLikeButton().click();

		return this;
	}

	protected PageElement getLikeButton ()
	{
		return find(By.cssSelector(".info .comment-likes-button"));
	}

	protected PageElement getLikeDialogButton ()
	{
		return find(By.cssSelector(".info .comment-likes-info button"));
	}

	public boolean hasLikeButton()
	{
		// True only when the button label is exactly "Like".
		return getLikeButton().getText().equals("Like");
	}

	public TimedCondition canLike ()
	{
		return getLikeButton().timed().isPresent();
	}

	public String getLikeInfo ()
	{
		return find(By.cssSelector(".info .comment-likes-info")).getText();
	}

	public void closeLikeDialog()
	{
		getLikeDialogButton().click();
	}

	public LikesInfoDialog openLikeDialog ()
	{
		PageElement likeDialogButton = getLikeDialogButton();
		likeDialogButton.click();
		// The dialog is bound with the button it belongs to, and the method returns only after it
		// reports open.
		LikesInfoDialog dialog = pageBinder.bind(LikesInfoDialog.class, likeDialogButton);
		Poller.waitUntilTrue(dialog.isOpen());

		return dialog;
	}

	public EditCommentForm getEditForm ()
	{
		// Finds the form using this comment's own locator.
		return find(locatable.getLocator(), EditCommentForm.class, defaultTimeout);
	}

	public DeleteCommentDialog delete ()
	{
		final PageElement deleteLink = find(By.cssSelector(".actions .delete"));
		deleteLink.click();
		// The supplier is stored in the dialog and runs after confirmation. It waits until the
		// delete link is hidden, so callers resume once the comment is gone.
		return pageBinder.bind(DeleteCommentDialog.class, By.id("delete-repository-dialog"), new Supplier<Void>()
			{
				@Override
				public Void get ()
				{
					Poller.waitUntilFalse(deleteLink.timed().isVisible());
					return null;
				}
			});
	}

	public List<Comment> getReplies ()
	{
		return findAll(By.cssSelector(".replies > li"), Comment.class);
	}


	public boolean hasReplies ()
	{
		return find(By.className("replies")).isPresent();
	}

	public static class DeleteCommentDialog extends Dialog2
	{
		private final Supplier<Void> after;

		public DeleteCommentDialog (By container, Supplier<Void> after)
		{
			super(container);
			this.after = after;
		}

		public void confirmDelete ()
		{
			super.clickMainAction();
			// Runs only after the main action has been clicked.
			after.get();
		}
	}

	private PageElement findCommentText ()
	{
		return find(By.cssSelector(".content .message"));
	}

	public static class EditCommentForm extends CommentForm<EditCommentForm>
	{
		public EditCommentForm (By locator, WebDriverLocatable context, TimeoutType timeoutType)
		{
			super(context, timeoutType);
		}

		@Override
		public void cancel ()
		{
			super.cancel();
			// Returns only once the cancel link is gone, meaning the form has closed.
			Poller.waitUntilFalse(getCancelLink().timed().isPresent());
		}

		@Override
		public Comment submit ()
		{
			performSubmit(() -> getCommentButton().click());
			// Waits for the comment button to vanish before rebinding, so the Comment reflects the
			// saved edit.
			Poller.waitUntilFalse(getCommentButton().timed().isPresent());
			return pageBinder.bind(Comment.class, locatable, defaultTimeout);
		}
	}

	public static class ReplyCommentForm extends CommentForm<ReplyCommentForm>
	{
		public ReplyCommentForm (By locator, WebDriverLocatable context, TimeoutType timeoutType)
		{
			super(context, timeoutType);
		}

		public void clickAddSuggestion()
		{
			// Clicks the suggestion button and waits until the text area's value changes.
			ElementUtils.waitUntilValueUpdated(getTextArea(), () -> {
				find(By.cssSelector(".markup-toolbar .markup-suggestion-button")).click();
			});
		}

		@Override
		public Comment submit ()
		{
			// Counts comments before submitting. For example, with 3 comments it waits until there
			// are at least 4 and returns the last one found.
			int count = getComments().size();
			performSubmit(() -> getCommentButton().click());
			Poller.waitUntilTrue(moreCommentsThan(count));
			return Iterables.getLast(getComments());
		}

		private List<Comment> getComments ()
		{
			// Collects every element with the comment class within this form's context.
			return findAll(By.className(COMMENT_CLASS), Comment.class);
		}

		private TimedCondition moreCommentsThan (final int before)
		{
			// Polls the comment count until it exceeds the earlier count or the form's timeouts
			// run out.
			return Conditions.forSupplier(timeouts, new Supplier<Boolean>()
			{
				@Override
				public Boolean get ()
				{
					return before < getComments().size();
				}
			});
		}
	}
}
