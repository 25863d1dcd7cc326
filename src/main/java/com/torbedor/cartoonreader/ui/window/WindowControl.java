/*
 * Tracks the overlay windows opened over an activity or fragment in a LinkedHashMap keyed by
 * window id, where insertion order makes the last entry the topmost window. show builds a window,
 * then addWindow registers it, attaches it to the fragment's view or the activity content, and
 * calls onOpen. Closing goes through windowListener, which posts removeWindow to detach the view
 * and drop the entry only after the close animation has ended. Back presses close the topmost
 * window, and so do menu presses when a fragment is present. Adds and removals hold the static
 * Lock, while the query methods read the map without it.
 */
package com.torbedor.cartoonreader.ui.window;

import android.app.Activity;
import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.ui.window.AbsWindow;
import com.torbedor.ui.window.ListenerWindow;
import com.torbedor.utils.LOG;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.concurrent.locks.ReentrantLock;

public class WindowControl implements IWindowControl
{
	private Fragment								fragment;
	private FrameLayout.LayoutParams				layoutParams;
	/**
	 * Static, so one lock serializes map changes across all WindowControl instances.
	 */
	public static final ReentrantLock				Lock	= new ReentrantLock();
	private Activity								activity;
	private LinkedHashMap<Integer, AbsWindow>		windowMap;

	/**
	 * Set on each window in addWindow. A close reported while the animation is still running only
	 * triggers onStartClose, and the entry is removed only on an onClose made after the animation
	 * has ended.
	 */
	private final ListenerWindow					windowListener	= new ListenerWindow()
																	{

																		@Override
																		public void onOpen(int id, AbsWindow window)
																		{
																			if (window.getListenerWindowStatus() != null)
																			{
																				window.getListenerWindowStatus().onOpened(
																						id);
																			}
																		}

																		@Override
																		public void onClose(int id, AbsWindow window)
																		{
																			if (!window.isAnimationEnd())
																			{
																				if (window
																						.getListenerWindowStatusCompat() != null)
																				{
																					window.getListenerWindowStatusCompat()
																							.onStartClose(id);
																				}
																			} else
																			{
																				// removeWindow only posts the removal, so onClosed
																				// below may run while the map still holds this id.
																				removeWindow(id);

																				if (window
																						.getListenerWindowStatus() != null)
																				{
																					window.getListenerWindowStatus()
																							.onClosed(id);
																				}
																			}
																		}
																	};

	public WindowControl(Activity activity)
	{
		this(activity, null);
	}

	public WindowControl(Fragment fragment)
	{
		this(fragment.getActivity(), fragment);
	}

	public WindowControl(Activity activity, Fragment fragment)
	{
		this.activity = activity;
		this.fragment = fragment;
		windowMap = new LinkedHashMap<Integer, AbsWindow>();
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Only ACTION_DOWN events are consumed. For example, a back key-up with a window open returns
	 * false and closes nothing.
	 */
	public boolean dispatchKey(KeyEvent event)
	{
		if (windowMap.isEmpty())
		{
			return false;
		}
		AbsWindow window = null;

		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || (fragment != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU))
			{
				// the most recently added window is the last entry
				Iterator<Entry<Integer, AbsWindow>> iterator = windowMap.entrySet().iterator();
				while (iterator.hasNext())
				{
					window = iterator.next().getValue();
				}
			}
		}

		if (window != null)
		{
			// This only starts the close path through windowListener; the map entry is not removed
			// here.
			window.close();
			return true;
		}
		return false;
	}

	public void showWithoutAnimation(int windowId, AbsWindow window)
	{
	}

	public void show(int windowId, AbsWindow window)
	{
		if (window == null)
		{
			return;
		}

		LOG.I("LOG", "----------show------------");

		// build runs before registration. If addWindow then rejects a duplicate id, the built
		// window is simply not attached.
		window.build(windowId);
		addWindow(windowId, window);
	}

	public AbsWindow getMenuWindows()
	{
		return getWindow(WindowUtil.ID_WINDOW_MENU);
	}

	public AbsWindow getWindow(int windowId)
	{
		return windowMap.get(windowId);
	}

	public void dismissWithoutAnimation(int windowId)
	{
		// The window is looked up as a view with id windowId in the activity's view tree, not in
		// windowMap.
		View view = activity.getWindow().findViewById(windowId);
		if (view == null)
		{
			return;
		}
		AbsWindow window = (AbsWindow) view;
		window.closeWithoutAnimation();
	}

	public void dismiss(int windowId)
	{
		View view = activity.getWindow().findViewById(windowId);
		if (view != null && view instanceof AbsWindow)
		{
			AbsWindow window = (AbsWindow) view;
			window.close();
		}
	}

	private void addWindow(final int windowId, final AbsWindow window)
	{
		try
		{
			Lock.lock();
			// An id already in the view tree or in the map is never added twice. A fragment without
			// its view yet uses the activity's, as the attach step below does.
			if (fragment != null && fragment.getView() != null ? fragment.getView().findViewById(windowId) != null : activity.getWindow().findViewById(windowId) != null)
			{
				return;
			}

			if (windowMap.get(windowId) != null)
			{
				return;
			}

			// The entry is registered before the view is attached. If attaching throws, the
			// exception is swallowed below and the entry stays in the map.
			windowMap.put(windowId, window);
			window.setListenerWindow(windowListener);

			if (fragment != null && fragment.getView() != null)
			{
				final View view = fragment.getView();
				if (view instanceof ViewGroup)
				{
					if (windowId == WindowUtil.ID_WINDOW_MENU)
					{
						((ViewGroup) view).post(new Runnable()
						{
							@Override
							public void run()
							{
								((ViewGroup) view).addView(window, layoutParams);
							}
						});
					} else
					{
						((ViewGroup) view).addView(window, layoutParams);
					}
				}
			} else
			{
				activity.addContentView(window, layoutParams);
			}

			window.onOpen();
		} catch (Exception e)
		{
		} finally
		{
			Lock.unlock();
		}
	}

	public boolean hasShowWindow()
	{
		return windowMap.size() != 0;
	}

	public boolean hasShowMenu()
	{
		return windowMap.containsKey(WindowUtil.ID_WINDOW_MENU);
	}

	/**
	 * Returns true only for an empty map. A present menu returns false, and any other non-empty
	 * map returns false at the last line.
	 */
	public boolean canOpenMenu()
	{
		if (windowMap.isEmpty())
		{
			return true;
		}

		if (windowMap.containsKey(WindowUtil.ID_WINDOW_MENU))
		{
			return false;
		}

		return windowMap.size() > 0 ? false : true;
	}

	public boolean canCloseMenu()
	{
		return isWindowTopMenu();
	}

	/**
	 * This is true exactly when the map is empty, because the second operand is only reached when
	 * the menu id is absent.
	 */
	public boolean canShowMenu()
	{
		return !windowMap.containsKey(WindowUtil.ID_WINDOW_MENU) && (windowMap.containsKey(WindowUtil.ID_WINDOW_MENU) || windowMap.isEmpty());
	}

	/**
	 * Synchronizes on this instance rather than on Lock.
	 */
	public synchronized boolean isShowing(int windowsId)
	{
		return windowMap.containsKey(windowsId);
	}

	public boolean isWindowTopMenu()
	{
		Iterator<Entry<Integer, AbsWindow>> iterator = windowMap.entrySet().iterator();
		// An empty map yields -1, which never equals ID_WINDOW_MENU (900000000). With the menu
		// added before ID_WINDOW_SECOND, the top id is ID_WINDOW_SECOND, giving false.
		int topWindowId = -1;
		while (iterator.hasNext())
		{
			topWindowId = iterator.next().getKey();
		}

		return topWindowId == WindowUtil.ID_WINDOW_MENU;
	}

	public void clear()
	{
		// Empties the map only; attached window views stay where they are.
		windowMap.clear();
	}

	private void removeWindow(final int windowId)
	{
		// The removal is deferred through CommonUtil's handler. Until it runs, the id still counts
		// for hasShowWindow, isShowing and the menu checks.
		CommonUtil.getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Lock.lock();
					AbsWindow window = windowMap.get(windowId);
					if (window != null)
					{
						ViewGroup group = (ViewGroup) window.getParent();
						if (group != null)
						{
							group.removeView(window);
						}
						window.removeAllViewsInLayout();
						windowMap.remove(windowId);
					}

				} catch (Exception e)
				{
				} finally
				{
					Lock.unlock();
				}
			}
		});

	}

	/**
	 * Forwards the multi-window state to every registered window in insertion order and skips null
	 * values; the next method does the same for the mode-change callback.
	 */
	public void resetByMultiWindow(boolean inMultiWindow)
	{

		for (AbsWindow window : windowMap.values())
		{
			if (window != null)
			{
				window.resetByMultiWindow(inMultiWindow);
			}
		}
	}

	public void onMultiWindowModeChanged(boolean inMultiWindow)
	{
		for (AbsWindow window : windowMap.values())
		{
			if (window != null)
			{
				window.onMultiWindowModeChanged(inMultiWindow);
			}
		}
	}
}
