/*
 * Drives a collection widget of notes. onUpdate binds each widget id to MyWidgetService as its
 * remote adapter, and sets an empty view and a click template that the per-item fill-in intents
 * complete with a note id. It also wires a button that opens RichNoteActivity with no id. An
 * incoming ACTION_APPWIDGET_UPDATE first tells every instance of this provider to reload its
 * collection data, then the base class dispatches the broadcast to onUpdate.
 */
package org.belvarex.app.notewidget.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import org.belvarex.app.notewidget.R;
import org.belvarex.app.notewidget.RichNoteActivity;

public class MyWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // For this action the data-changed notice is sent before super.onReceive passes the
        // broadcast on to onUpdate.
        if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
        {
            updateWidget(context);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, MyWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intents that differ only in extras match as equal, so the widget id extra is copied
            // into the data URI to keep each widget's service intent distinct.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_stack_notes);

            remoteViews.setRemoteAdapter(appWidgetId, R.id.viewflipper, intent);

            // empty_layout shows while the adapter reports no items.
            remoteViews.setEmptyView(R.id.viewflipper, R.id.empty_layout);

            Intent viewIntent = new Intent(context, RichNoteActivity.class);
            // Item views supply fill-in intents carrying "noteId", which the system merges into
            // this template when an item is tapped.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.viewflipper, pendingIntent);

            Intent addIntent = new Intent(context, RichNoteActivity.class);
            // This uses the same request code and an equal intent as the template above, so both
            // resolve to one PendingIntent. The new-note button opens RichNoteActivity with no
            // noteId.
            PendingIntent pendingAddIntent = PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.new_note, pendingAddIntent);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * Sends the data-changed notice for the list view to all widget ids of this provider, which
     * makes each factory run onDataSetChanged.
     */
    private void updateWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.viewflipper);
    }
}
