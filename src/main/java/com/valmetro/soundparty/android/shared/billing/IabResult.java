/*
 * Pairs a billing response code with a readable message. Success is judged by the code alone, and
 * only a code of 0 counts as success.
 */
package com.valmetro.soundparty.android.shared.billing;

/**
 * Represents the result of an API call.
 */
public class IabResult {
    int responseCode;
    String message;

    public IabResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null or blank message becomes the code's description alone. Any other message is kept,
        // with the description appended as " (response: <description>)".
        if (message == null || message.trim().length() == 0) this.message = IabHelper.getResponseDesc(this.responseCode);
        else this.message = message + " (response: " + IabHelper.getResponseDesc(this.responseCode) + ")";
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    // Response code 0 means success.
    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
