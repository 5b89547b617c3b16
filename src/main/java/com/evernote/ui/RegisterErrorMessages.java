/*
 * Turns arrays of integer error codes from registration and password reset into user-facing text
 * from string resources, one line per code joined by newlines. buildErrorMessage maps each code
 * through getErrorText, where codes 1 to 4, 7 to 10 and 12 to 15 pair a generic template with the
 * email, username or password field label. buildResetPasswordMessage does the same with
 * getResetPasswordText. Both catch any exception during building, pass it to logger.c and return
 * null. Unknown codes fall back to a generic message instead of failing.
 */
package com.evernote.ui;

import a.b.b_2;

import android.content.Context;

import com.evernote.food.R;

public final class RegisterErrorMessages {	
	private static final b_2 logger = a.b.c.a(com.evernote.client.auth.AuthService.class);

    /**
     * A null context or a null array gives null, and an empty array gives an empty string.
     * Example: {1, 13} gives the must_supply text for the email field, a newline, then the
     * too_short text for the password field.
     */
    public static String buildErrorMessage(Context context, int aint[])
    {
        String s = null;
        if(context != null)
            if(aint == null)
            {
                s = null;
            } else
            {
                StringBuilder stringbuilder = new StringBuilder();
                StringBuilder stringbuilder1 = new StringBuilder();
                try
                {
                    int i = 0;
                    do
                    {
                        int j = aint.length;
                        if(i >= j)
                            break;
                        // Separators go before every entry but the first, so the text never ends
                        // in a newline.
                        if(i > 0)
                        {
                            stringbuilder.append("\n");
                            stringbuilder1.append(",");
                        }
                        stringbuilder.append(getErrorText(context, aint[i]));
                        stringbuilder1.append(getErrorKey(aint[i]));
                        i++;
                    } while(true);
                    s = stringbuilder.toString();
                }
                catch(Exception exception)
                {
                    // Any exception, such as a missing resource, discards the partial text.
                    logger.c("Error while converting register errors to message", exception);
                    return null;
                }
            }
        return s;
    }

    /**
     * Maps one registration code to text. Codes 1 to 4, 7 to 10 and 12 to 15 fill must_supply,
     * too_short, too_long or error_invalid, in that order, with the email, username or password
     * field label. Codes 5, 6, 11, 16 and 17 use fixed strings, and any other code, including 0 or
     * a negative number, gives cant_register.
     */
    private static String getErrorText(Context context, int i)
    {
        Object obj=null;
        switch(i)
        {
        default:
            obj = context.getString(R.string.cant_register);
            break;

        case 1: // '\001'
            // The field label is passed as the template's first format argument.
            obj = String.format(context.getString(R.string.must_supply), new Object[] {
                context.getString(R.string.error_email_field)
            });
            break;

        case 2: // '\002'
            obj = String.format(context.getString(R.string.too_short), new Object[] {
                context.getString(R.string.error_email_field)
            });
            break;

        case 3: // '\003'
            obj = String.format(context.getString(R.string.too_long), new Object[] {
                context.getString(R.string.error_email_field)
            });
            break;

        case 4: // '\004'
            obj = String.format(context.getString(R.string.error_invalid), new Object[] {
                context.getString(R.string.error_email_field)
            });
            break;

        case 5: // '\005'
            obj = context.getString(R.string.account_exists);
            break;

        case 6: // '\006'
            obj = context.getString(R.string.account_deactivated);
            break;

        case 7: // '\007'
            obj = String.format(context.getString(R.string.must_supply), new Object[] {
                context.getString(R.string.error_username_field)
            });
            break;

        case 8: // '\b'
            obj = String.format(context.getString(R.string.too_short), new Object[] {
                context.getString(R.string.error_username_field)
            });
            break;

        case 9: // '\t'
            obj = String.format(context.getString(R.string.too_long), new Object[] {
                context.getString(R.string.error_username_field)
            });
            break;

        case 10: // '\n'
            obj = String.format(context.getString(R.string.error_invalid), new Object[] {
                context.getString(R.string.error_username_field)
            });
            break;

        case 11: // '\013'
            obj = context.getString(R.string.username_exists);
            break;

        case 12: // '\f'
            obj = String.format(context.getString(R.string.must_supply), new Object[] {
                context.getString(R.string.error_password_field)
            });
            break;

        case 13: // '\r'
            obj = String.format(context.getString(R.string.too_short), new Object[] {
                context.getString(R.string.error_password_field)
            });
            break;

        case 14: // '\016'
            obj = String.format(context.getString(R.string.too_long), new Object[] {
                context.getString(R.string.error_password_field)
            });
            break;

        case 15: // '\017'
            obj = String.format(context.getString(R.string.error_invalid), new Object[] {
                context.getString(R.string.error_password_field)
            });
            break;

        case 16: // '\020'
            obj = context.getString(R.string.invalid_code);
            break;

        case 17: // '\021'
            obj = context.getString(R.string.invalid_captcha);
            break;
        }
        return ((String) (obj));
    }

    /**
     * Parallel to getErrorText, it gives a fixed "field problem" key for each code and "unknown"
     * for the rest; keep both switches in step when codes are added.
     */
    private static String getErrorKey(int i)
    {
        Object obj=null;
        switch(i)
        {
        default:
            obj = "unknown";
            break;

        case 1: // '\001'
            obj = "email missing";
            break;

        case 2: // '\002'
            obj = "email tooShort";
            break;

        case 3: // '\003'
            obj = "email tooLong";
            break;

        case 4: // '\004'
            obj = "email invalid";
            break;

        case 5: // '\005'
            obj = "email exists";
            break;

        case 6: // '\006'
            obj = "email deactivated";
            break;

        case 7: // '\007'
            obj = "username missing";
            break;

        case 8: // '\b'
            obj = "username tooShort";
            break;

        case 9: // '\t'
            obj = "username tooLong";
            break;

        case 10: // '\n'
            obj = "username invalid";
            break;

        case 11: // '\013'
            obj = "username exists";
            break;

        case 12: // '\f'
            obj = "password missing";
            break;

        case 13: // '\r'
            obj = "password tooShort";
            break;

        case 14: // '\016'
            obj = "password tooLong";
            break;

        case 15: // '\017'
            obj = "password invalid";
            break;

        case 16: // '\020'
            obj = "purchase code invalid";
            break;

        case 17: // '\021'
            obj = "captcha invalid";
            break;
        }
        return ((String) (obj));
    }

    /**
     * Unlike buildErrorMessage there is no null check here: a null array, or a null context with a
     * non-empty array, throws inside the try, goes to logger.c and yields null, as does any other
     * failure. An empty array gives an empty string.
     */
    public static String buildResetPasswordMessage(Context context, int aint[])
    {
        StringBuilder stringbuilder;
        String res =null;
        stringbuilder = new StringBuilder();
        try {
        	for(int i=0;i<aint.length;i++)
        	{
        		if(i>0)
        		    stringbuilder.append("\n");
        		stringbuilder.append(getResetPasswordText(context, aint[i]));
        	}
        	res = stringbuilder.toString();
        } catch(Exception exception)
        {
        	logger.c("Error while converting reset password errors to message", exception);
        }
        return res;
    }

    /**
     * Codes 3 and 4 share invalid_username_or_email, codes 1, 2, 5 and 6 each have their own
     * string, and any other code falls back to sign_in_issue.
     */
    private static String getResetPasswordText(Context context, int i)
    {
        Object obj = null;
        switch(i)
        {
        default:
            obj = context.getString(R.string.sign_in_issue);
            break;

        case 2: // '\002'
            obj = context.getString(R.string.too_many_trys);
            break;

        case 3: // '\003'
        case 4: // '\004'
            obj = context.getString(R.string.invalid_username_or_email);
            break;

        case 1: // '\001'
            obj = context.getString(R.string.no_username_or_email);
            break;

        case 5: // '\005'
            obj = context.getString(R.string.email_deactivated);
            break;

        case 6: // '\006'
            obj = context.getString(R.string.username_deactivated);
            break;
        }
        return ((String) (obj));
    }
}
