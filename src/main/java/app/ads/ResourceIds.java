package app.ads;

public abstract
class ResourceIds
{
    // string resource ids
    public static final int titleId;
    public static final int messageId;
    public static final int buttonId;

    static {
        titleId = 2131689608;
        messageId = 2131689609;
        buttonId = 2131689610;
    }
}
