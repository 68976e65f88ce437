/*
 * Hands the widget host a new notes factory bound to the application context for each request.
 */
package org.belvarex.app.notewidget.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MyWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MyWidgetRemoveServiceFactorty(getApplicationContext(), intent);
    }
}
