/*
 * Drives an email autocomplete dropdown. updateSuggestions stores the typed text in query, fills
 * suggestions with domain names from EmailDomainLists and refreshes the list. getView draws each
 * row as the local part, "@" and a domain, wrapping long local parts and colouring the part from
 * "@" onward, and getEmailAt builds the full address for a chosen row. getView and getEmailAt read
 * query, so updateSuggestions must run before rows are drawn or picked.
 */
package app.account.popup;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.account.email.EmailDomainLists;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

public class EmailSuggestionAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<String> suggestions;
    public String query;

    public EmailSuggestionAdapter(Context context) {
        this.context = context;
        this.suggestions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return suggestions != null ? suggestions.size() : 0;
    }


    /**
     * Returns true when there is at least one suggestion to show; an empty or null query clears
     * the list and returns false.
     */
    public boolean updateSuggestions(String query) {
        this.query = query;
        suggestions.clear();
        if (TextUtils.isEmpty(query)) {
            notifyDataSetChanged();
            return false;
        }
        EmailDomainLists emailDomainLists = new EmailDomainLists();


        // Without "@", or with "@" as the last character, every common domain is offered;
        // otherwise the text after the first "@" is prefix-matched.
        if (query.contains("@")) {
            if (query.indexOf("@") == query.length() - 1) {
                // 输入:example@ 显示全部常用域名
                suggestions.addAll(emailDomainLists.commonDomains);
            } else {
                // 输入:example@gma 用 gma 匹配两个域名列表
                String[] split = query.split("@");
                String.valueOf(split.length);
                for (String part : split) {
                }
                String after;
                if (split.length == 1) {
                    after = split[0];
                } else if (split.length >= 2) {
                    after = split[1];
                } else {
                    after = "";
                }
                // With several "@" only the segment between the first two is used; "bob@@x" splits
                // into "bob", "" and "x", so after is empty and all common domains are shown.
                if (TextUtils.isEmpty(after)) {
                    suggestions.addAll(emailDomainLists.commonDomains);
                }else {
                    // Common-domain matches are added before matches from the other list, so they
                    // appear first in the dropdown.
                    for (String o : emailDomainLists.commonDomains) {
                        if (o.startsWith(after)) {
                            suggestions.add(o);
                        }
                    }

                    for (String o : emailDomainLists.otherDomains) {
                        if (o.startsWith(after)) {
                            suggestions.add(o);
                        }
                    }
                }
            }
        } else {
            suggestions.addAll(emailDomainLists.commonDomains);
        }
        boolean res = suggestions.size() > 0;
        notifyDataSetChanged();
        return res;
    }


    @Override
    public Object getItem(int i) {
        return suggestions != null ? suggestions.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder {
        public TextView text;
    }

    public String getEmailAt(int position) {
        if (query.contains("@")) {
            StringBuilder builder = new StringBuilder();
            builder.append(query.substring(0, query.indexOf("@") + 1));
            builder.append(suggestions.get(position));
            return builder.toString();
        }
        return query + "@" + suggestions.get(position);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.xn_item_email_association, null, false);
            holder = new ViewHolder();
            holder.text = view.findViewById(R.id.item);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The local part is the text before the first "@", or the whole query when there is none.
        String localPart;
        if (query.contains("@")) {
            localPart = query.substring(0, query.indexOf("@"));
        } else {
            localPart = query.substring(0, query.length());
        }
        StringBuilder wrapped = new StringBuilder();

        // Starts as the index of "@" in the unwrapped text; each newline inserted below shifts "@"
        // right by one, so indexColor is incremented with it.
        int indexColor = localPart.length();

        int index = 0;
        // Breaks the local part into lines of 25 characters, at most three times; a 30-character
        // part becomes 25 characters, a newline and 5 characters, which puts "@" at index 31 (30 +
        // 1). Anything beyond 75 characters is appended after the third break without further
        // wrapping.
        if (localPart.length() > 24) {
            String substring = localPart.substring(0, 25);
            wrapped.append(substring).append("\n");
            index = 25;
            indexColor++;
        }
        if (localPart.length() > 49) {
            String substring = localPart.substring(25, 50);
            wrapped.append(substring).append("\n");
            index = 50;
            indexColor++;
        }

        if (localPart.length() > 74) {
            String substring = localPart.substring(50, 75);
            wrapped.append(substring).append("\n");
            index = 75;
            indexColor++;
        }
        if (index < localPart.length()) {
            String substring = localPart.substring(index);
            wrapped.append(substring);
        }
        String email = wrapped.toString()+"@" + suggestions.get(i);
        SpannableString spannable = new SpannableString(email);
        int color = context.getColor(R.color.os_text_primary_color);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // Colours from "@" through the end of the domain; the local part keeps the TextView's own
        // colour.
        spannable.setSpan(colorSpan,indexColor,spannable.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.text.setText(spannable);
        return view;
    }
}
