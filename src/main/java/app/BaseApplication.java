package app;

import android.app.Application;

/**
 * The application base of MyApplication.
 */
public class BaseApplication extends Application {
}
