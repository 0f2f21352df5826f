/*
 * Single-method callback interface through which an implementer receives a poll option id as a
 * string.
 */
package com.melvovio.app.modules.voting;

public interface CallbackSelectedOptionInf {

    void updateSelectedOption(String pollOptionId);
}
