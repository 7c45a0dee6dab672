/*
 * Declares no members of its own and only extends XContainer.
 */
package com.library.android.ui.container.basic;

import com.library.android.widget.container.basic.XContainer;

public interface NativeContainer extends XContainer {

}
