/*
 * Watches incoming SMS broadcasts and joins the bodies of all parts of a message. If the first
 * part's originating address equals one of the fixed sender names, it posts message 9006 to the
 * handler passed at construction, carrying the first numeric word as "code". AAuthActivity's 9006
 * branch reads that key, unregisters the receiver and verifies the code.
 */
package com.melnerel.authlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.telephony.SmsMessage;

import com.melnerel.authlib.log.Log;
import com.melnerel.authlib.oper.Utils;

public class SmsReceiver extends BroadcastReceiver
{
    /**
     * Matched by exact, case-sensitive equality against the originating address of the first PDU
     * only.
     */
    private static final String[] senderNames = {"5055", "Beeline", "Билайн"};

    private Handler handler;


    public SmsReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
	public void onReceive(Context context, Intent intent)
	{
        Log.i("SmsReceiver", "onReceive intent=" + (intent == null ? "<NULL>" : intent.toString()));
		if(intent != null) {
            Log.i("SmsReceiver", "onReceive intent.getAction()=" + intent.getAction());
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Log.i("SmsReceiver", "SMS_RECEIVED");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus != null) {
                        Log.i("SmsReceiver", "SMS_RECEIVED smss.length=" + pdus.length);
                        if (pdus.length <= 0) {
                            return;
                        }
                        String text = null;
                        StringBuilder sbText = new StringBuilder();
                        String sender = null;
                        // A long message arrives as several PDUs. Bodies are appended in order,
                        // and the sender is taken from the first one.
                        for (Object pdu : pdus) {
                            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
                            if (sender == null) {
                                sender = sms.getOriginatingAddress();
                            }
                            text = sms.getMessageBody();
                            Log.i("SmsReceiver", "SMS_RECEIVED text = " + text);
                            if (text != null) {
                                sbText.append(text);
                            }
                        }

                        Log.i("SmsReceiver", "SMS_RECEIVED sender = " + sender);
                        if (isFromOperator(sender)) {
                            Log.i("SmsReceiver", "" + sbText.toString());
                            Bundle b = new Bundle();
                            // The code is null when no word parses as a number. The handler then
                            // skips verification.
                            b.putString("code", extractCode(sbText.toString()));
                            new Utils().sendMsg(handler, 9006, b);
                        }
                    }
                }
			}

		}
	}

    private static boolean isFromOperator(@Nullable String sender) {
        if (sender != null) {
            for (String name : senderNames) {
                if (sender.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Returns the first space-separated word of the text that parses as an integer
    private static String extractCode(String smsText) {
        Log.i("SmsReceiver", "get code from sms");
        String word = "";
        String text = smsText;
        // Example: for "Your code 1234 valid", the words "Your" and "code" fail to parse and are
        // cut off along with one space each, leaving "1234 valid", whose first word is returned.
        // "-12" is accepted, while a word beyond int range is skipped like ordinary text.
        while(text.length()>0) {
            if(text.contains(" ")){word=text.substring(0,text.indexOf(" "));}
            else{word=text.substring(0,text.length());}
            Log.w("SmsReceiver", "word is " + word);
            if (word.length()>0) {
                try {
                    Integer.parseInt(word);
                    Log.i("SmsReceiver", "code is " + word);
                    return word;
                } catch (NumberFormatException nfe) {
                    if (!text.contains(" ")) {
                        break; // last word is not a number
                    }
                    // Removes the word and one following space. A second space becomes a leading
                    // space, which the empty-word branch strips.
                    text = text.substring(word.length() + 1);
                    Log.w("SmsReceiver", " text is " + text);
                    text = text.substring(0, text.length());
                    Log.i("SmsReceiver", "new text is " + text);
                }
            } else {
                text = text.substring(1); // skip a leading space
            }
        }
        // Reached when the text is empty, holds only spaces, or its last word is not numeric.
        return null;
    }
}
