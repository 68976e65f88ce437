package org.belvarex.app.notewidget.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.belvarex.app.notewidget.NoteActivity;
import org.belvarex.app.notewidget.R;
import org.belvarex.app.notewidget.RichNoteActivity;
import org.belvarex.app.notewidget.pojo.Note;
import org.belvarex.app.notewidget.pojo.Todo;
import org.belvarex.app.notewidget.utils.DbOperations;
import org.belvarex.app.notewidget.utils.Utils;

/**
 * Holds the caller's list by reference, so changes to that list show after notifyDataSetChanged.
 */
public class NoteAdapter extends BaseAdapter {
    private Context context;
    private List<Note> noteList;

    public NoteAdapter(Context context, List<Note> noteList){
        this.context = context;
        this.noteList = noteList;
    }

    @Override
    public int getCount() {
        return noteList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are list positions, so they shift when notes are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.adapter_note, null);

        CardView cardView = view.findViewById(R.id.note_card);
        TextView textViewHeader = view.findViewById(R.id.note_header);
        TextView textViewText = view.findViewById(R.id.note_text);
        RelativeLayout relativeLayoutTodo = view.findViewById(R.id.note_todo_layout);
        LinearLayout linearLayoutTodo = view.findViewById(R.id.todo_list_layout);
        AppCompatImageView imageViewStar = view.findViewById(R.id.note_star);
        RelativeLayout relativeLayout = view.findViewById(R.id.reminder_time_layout);
        TextView alarmTextView = view.findViewById(R.id.reminder_time);

        // The note's colour value is an index into Utils.noteColors, so it must lie within that
        // array's bounds.
        cardView.setCardBackgroundColor(context.getResources().getColor(Utils.noteColors[noteList.get(position).getColor()]));
        textViewHeader.setText(noteList.get(position).getHeader());

        if (noteList.get(position).getIsTodo()){
            for (int i=0; i<noteList.get(position).getTodoList().size(); i++){
                addTodoItem(linearLayoutTodo, noteList.get(position).getTodoList().get(i));
            }
            relativeLayoutTodo.setVisibility(View.VISIBLE);
            textViewText.setVisibility(View.GONE);
        }else {
            // detectUrls reads the text with no null check, so it is only called when text exists.
            if (noteList.get(position).getText() != null) {
                detectUrls(noteList.get(position), textViewText);
            }
            textViewText.setVisibility(View.VISIBLE);
            relativeLayoutTodo.setVisibility(View.GONE);
        }

        // Empty headers, and empty or missing text, hide their views even after the branch above
        // made the text visible. Because the card is fresh, nothing needs to be set back to
        // visible.
        if (noteList.get(position).getHeader().isEmpty()) textViewHeader.setVisibility(View.GONE);
        if (noteList.get(position).getText() == null || noteList.get(position).getText().isEmpty()) textViewText.setVisibility(View.GONE);

        // A reminder time of zero means no reminder, so the time row is hidden. Otherwise the
        // epoch-millisecond time is formatted by Utils.dateText and coloured with reminder_expired
        // once it lies before the current time.
        if (noteList.get(position).getReminderTime() == 0){
            alarmTextView.setText("");
            relativeLayout.setVisibility(View.GONE);
        }else{
            alarmTextView.setText(Utils.dateText(context,
                    new Date(noteList.get(position).getReminderTime())));
            relativeLayout.setVisibility(View.VISIBLE);
            if (noteList.get(position).getReminderTime() < Calendar.getInstance().getTimeInMillis()){
                alarmTextView.setTextColor(context.getResources().getColor(R.color.reminder_expired));
            }else {
                alarmTextView.setTextColor(context.getResources().getColor(R.color.note_text));
            }
        }

        if (noteList.get(position).getStar()){
            imageViewStar.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the star's space in the layout.
            imageViewStar.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Both Patterns matchers run over the full note text, and each match gets its own
     * ClickableSpan over the match's start and end offsets. A final span covers the whole text.
     */
    public void detectUrls(final Note note, TextView view) {
        SpannableString spannableString = new SpannableString(note.getText());
        Matcher matcher = Patterns.WEB_URL.matcher(note.getText());

        while (matcher.find()) {
            final String webUrl = note.getText().substring(matcher.start(), matcher.end());

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (webUrl.contains("http://") || webUrl.contains("https://")){
                        intent.setData(Uri.parse(webUrl));
                    }else {
                        intent.setData(Uri.parse("http://" + webUrl));
                    }
                    context.startActivity(intent);
                }
            };

            spannableString.setSpan(clickableSpan, matcher.start(),matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        matcher = Patterns.PHONE.matcher(note.getText());
        while (matcher.find()) {
            final String phoneNumber = note.getText().substring(matcher.start(), matcher.end());

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Matches of six characters or fewer do nothing on click; a five-digit run,
                    // for example, is ignored. The resolveActivity check skips the start when no
                    // app handles ACTION_DIAL.
                    if (phoneNumber.length() > 6){
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneNumber));
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }
                }
            };

            spannableString.setSpan(clickableSpan, matcher.start(),matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The whole-text span opens NoteActivity and overrides updateDrawState so the text keeps
        // the note_text colour with no underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NoteActivity.class);
                intent.putExtra("noteId", note.getId());
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.note_text));
            }
        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(spannableString.toString());
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // A tap on the text view itself opens RichNoteActivity for the note.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RichNoteActivity.class);
                intent.putExtra("noteId", note.getId());
                context.startActivity(intent);
            }
        });
    }

    public void addTodoItem(LinearLayout linearLayout, final Todo todo){
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_note_todo_item, null);

        TextView textView = view.findViewById(R.id.todo_item_text);
        CheckBox checkBox = view.findViewById(R.id.todo_item_check);

        textView.setText(todo.getText());
        if (todo.getStatus()){
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so filling the row does not write
        // to the database.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DbOperations.checkTodoItem(context, todo.getId(), b);
                todo.setStatus(b);
                notifyDataSetChanged();
            }
        });

        // Row taps and text taps both open the parent note in RichNoteActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RichNoteActivity.class);
                intent.putExtra("noteId", todo.getNote().getId());
                context.startActivity(intent);
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RichNoteActivity.class);
                intent.putExtra("noteId", todo.getNote().getId());
                context.startActivity(intent);
            }
        });

        linearLayout.addView(view);
    }
}
