package com.galrolor.baselibrary.base;

import obj.CApplication;

/**
 * The baselibrary's name for the application base: its statics (context, appContext, instance)
 * are those of CApplication.
 */
public abstract class BaseApplication extends CApplication {
}
