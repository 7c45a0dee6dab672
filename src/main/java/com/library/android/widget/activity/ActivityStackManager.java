/*
 * Keeps a static, process-wide stack of XContainer instances whose top entry counts as the current
 * container. Containers are pushed on open and removed on close. The finish methods both drop
 * entries from the stack and call finish on each container's activity. Class lookups compare exact
 * class names, so subclass instances never match.
 */
package com.library.android.widget.activity;

import com.library.android.widget.container.basic.XContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityStackManager {
	/** 容器栈 */
	static Stack<XContainer> containerStack = new Stack<XContainer>();

	/**
	 * 添加容器
	 */
	public static void pushContainer(XContainer container) {
		containerStack.push(container);
	}

	/**
	 * 删除栈顶容器
	 */
	public static void popContainer() {
		if (!containerStack.isEmpty()) {
			containerStack.pop();
		}
	}

	/**
	 * 删除指定容器
	 */
	public static void popContainer(XContainer container) {
		// Removes the first equal entry wherever it sits, and does nothing if the container is
		// absent.
		containerStack.remove(container);
	}

	/**
	 * 获取当前容器（栈顶）
	 */
	public static XContainer getCurrentContainer() {
		if (containerStack.isEmpty()) {
			return null;
		} else {
			return containerStack.peek();
		}
	}

	/**
	 * 通过class获取对应的 XContainer
	 */
	public static List<XContainer> getBasicContainerByClassName(Class<?> cls) {
		List<XContainer> currentList = new ArrayList<XContainer>();
		for (int i = 0; i < containerStack.size(); i++) {
			// Exact class-name match, so the result runs bottom to top and is empty, not null,
			// when nothing matches.
			if (containerStack.get(i).getClass().getName().equals(cls.getName())) {
				currentList.add(containerStack.get(i));
			}
		}
		return currentList;
	}

	/**
	 * 关闭此容器以外的container
	 */
	public static void finishOtherContainer(XContainer container) {
		if (container == null) {
			return;
		}
		// Finishes every non-null entry not equal to container, then resets the stack so it holds
		// only container, even if container was never pushed.
		for (int i = 0; i < containerStack.size(); i++) {
			XContainer containerTemp = containerStack.get(i);
			if (containerTemp != null && !containerTemp.equals(container)) {
				containerTemp.getCurrentActivity().finish();
			}
		}

		containerStack.clear();
		containerStack.push(container);
	}

	/**
	 * 关闭此容器
	 */
	public static void finishContainer(XContainer container) {
		if (container != null) {
			containerStack.remove(container);
			container.getCurrentActivity().finish();
		}
	}

	/**
	 * 结束指定类名的XContainer
	 */
	public static void finishContainerByClassName(Class<?> cls) {
		for (int i = 0; i < containerStack.size(); i++) {
			XContainer container = containerStack.get(i);
			if (container.getClass().getName().equals(cls.getName())) {
				containerStack.remove(i);
				container.getCurrentActivity().finish();
				// Steps back because remove shifted the next entry into index i; without this that
				// entry would be skipped.
				i--;
			}
		}
	}

	/**
	 * 结束当前容器
	 */
	public static void finishCurrentContainer() {
		XContainer container = getCurrentContainer();
		finishContainer(container);
	}

}
