/*
 * Callback for acting on a rule at a list position: edit or delete.
 */
package com.welvibex.smsforwarder.Reciver;

public interface RuleListner {

    void edit(int position);

    void delete(int position);
}
