/*
 * Sends a form-encoded POST and reads back the reply as text. open makes the connection; send
 * builds the body from a Hashtable, writes it and keeps the reply in answer; encode escapes each
 * value. Failures are printed and give null rather than throwing.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts form pairs to the game's backend over HTTP. Failures give null rather than an exception.
 */
final class NetClient
{
    String address;
    String answer;

    NetClient(String address)
    {
        this.address = address;
    }

    /**
     * Any failure to open gives null, and send then fails inside its try and also gives null.
     */
    HttpConnection open(String url)
    {
        try
        {
            return (HttpConnection) Connector.open(url);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the pairs of params, URL-encoded, on connection. Gives the server's answer, also kept
     * in answer, or null when the post failed.
     */
    String send(Hashtable params, HttpConnection connection)
    {
        // Cleared first, so a failed post never leaves the previous reply in answer.
        answer = null;
        try
        {
            StringBuffer body = new StringBuffer();
            for(Enumeration keys = params.keys(); keys.hasMoreElements();)
            {
                String key = (String) keys.nextElement();
                // The body is key=value pairs, each followed by '&' (the last one too); keys go
                // unescaped, and Hashtable gives no fixed order.
                body.append(key).append('=').append(encode(params.get(key).toString())).append('&');
            }
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.openOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if(connection.getResponseCode() == HttpConnection.HTTP_OK)
            {
                InputStream in = connection.openInputStream();
                StringBuffer text = new StringBuffer();
                // Reads byte by byte, each byte becoming one char, so a multi-byte UTF-8 reply
                // comes out as several chars.
                for(int c = in.read(); c != -1; c = in.read())
                {
                    text.append((char) c);
                }
                answer = text.toString();
            }
            connection.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return answer;
    }

    static String encode(String s) throws java.io.IOException
    {
        StringBuffer encoded = new StringBuffer();
        byte[] bytes = s.getBytes("UTF-8");
        for(int i = 0; i < bytes.length; i++)
        {
            int b = bytes[i] & 0xff;
            if((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9'))
            {
                encoded.append((char) b);
            } else
            {
                // Everything except ASCII letters and digits becomes %xx in lower-case hex, padded
                // below 16: a space gives %20, a newline %0a.
                encoded.append(b < 16 ? "%0" : "%").append(Integer.toHexString(b));
            }
        }
        return encoded.toString();
    }
}
