/*
 * Binds an ArrayList of RuleModel to row_rule rows, one per element, and getItemCount reads the
 * list's live size. The adapter keeps the list it was given rather than a copy, so the owner's
 * changes show once it notifies the adapter. Each bind fills four text views from the rule and
 * wires both buttons to the RuleListner given at construction, which decides what edit and delete
 * do.
 */
package com.welvibex.smsforwarder.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvibex.smsforwarder.Model.RuleModel;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Reciver.RuleListner;

import java.util.ArrayList;

/**
 * One row per rule; edit and delete hand the row's position to the RuleListner.
 */
public class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.ViewHolder> {

    Context context;
    ArrayList<RuleModel> list;
    RuleListner ruleListner;

    public RulesAdapter(Context context, ArrayList<RuleModel> list, RuleListner ruleListner) {
        this.context = context;
        this.list = list;
        this.ruleListner = ruleListner;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the layout's params are applied.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_rule, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        RuleModel rule = list.get(position);
        // An empty SenderNumber or keyword means the rule matches any sender or any text, so the
        // row names that instead of showing a blank.
        holder.sender.setText("From: " + (rule.SenderNumber.equals("") ? "Any sender" : rule.SenderNumber));
        holder.keywords.setText("Keywords: " + (rule.keyword.equals("") ? "Any text" : rule.keyword));
        // isEmail 1 marks an email rule and any other value is shown as SMS, e.g. isEmail 0 with
        // ForwardToNumber 555 shows "SMS to: 555".
        holder.forward.setText((rule.isEmail == 1 ? "Email to: " : "SMS to: ") + rule.ForwardToNumber);
        holder.status.setText(rule.ActiveStatus == 1 ? "Active" : "Inactive");
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not captured at bind, so a row that moved
                // after binding still reports its current index.
                ruleListner.edit(holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ruleListner.delete(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView sender, keywords, forward, status;
        Button edit, delete;

        ViewHolder(View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.rule_sender);
            keywords = itemView.findViewById(R.id.rule_keywords);
            forward = itemView.findViewById(R.id.rule_forward);
            status = itemView.findViewById(R.id.rule_status);
            edit = itemView.findViewById(R.id.rule_edit);
            delete = itemView.findViewById(R.id.rule_delete);
        }
    }
}
