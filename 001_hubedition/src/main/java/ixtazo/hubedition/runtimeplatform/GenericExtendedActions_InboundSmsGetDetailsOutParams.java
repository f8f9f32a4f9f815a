/*
 * Output holder for inbound SMS details: sender, message text and binary form, identifiers,
 * priority, encoding, operator, sent time and three custom strings.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.DateTime;

public class GenericExtendedActions_InboundSmsGetDetailsOutParams
{
    public String MSISDN;
    public String LargeAccount;
    public String Message;
    public String BinaryMessage;
    public String UDH;
    public String MessageId;
    public int Priority;
    public String Encoding;
    public String Connection;
    public String OperatorCode;
    public DateTime Sent;
    public String Custom1;
    public String Custom2;
    public String Custom3;
}
