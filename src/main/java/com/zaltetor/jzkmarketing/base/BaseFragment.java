/*
 * Empty subclass giving app code a local BaseFragment type.
 */
package com.zaltetor.jzkmarketing.base;

public class BaseFragment extends com.galrolor.baselibrary.fragment.BaseFragment {

}
