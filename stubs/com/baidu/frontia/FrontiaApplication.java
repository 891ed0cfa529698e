/*
 * Stand-in for Baidu's Frontia SDK (not available here): the Application base class that its
 * push service asks for. It adds nothing.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
