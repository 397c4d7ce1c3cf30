/*
 * Holds one queued API request: its type, the key/value params sent as JSON fields, whether to
 * POST, and an optional callback. The endpoint path is derived from the type when the packet is
 * constructed.
 */
package app.ads;

import io.reactivex.rxjava3.functions.Function;

import java.util.List;
import java.util.UUID;

public
class ApiPacket
{
    PacketType type;

    String endpoint;

    boolean post;

    List params;

    Function callback; // optional, gets the ApiResponse; its result is logged

    public
    enum PacketType
    {
        device,
        pageView,
        event,
        playerScore,
        player,
        synchronizePlayerScore,
        sendGoogle,
        bombs
    }

    /**
     * A fresh random UUID string for each packet.
     */
    String packetId = UUID.randomUUID().toString();

    public
    ApiPacket(PacketType type, List params, boolean post, Function callback)
    {
        this.type = type;
        this.params = params;
        this.endpoint = endpointName(type);
        this.post = post;
        this.callback = callback;
    }

    /**
     * Maps each of the eight types to its endpoint segment; several differ from the constant name,
     * e.g. player maps to custom_player_name and synchronizePlayerScore to get_scores_bombs.
     */
    private
    String endpointName(PacketType type)
    {
        String endpoint = null;
        switch (type)
        {
            case event:                    endpoint = "event"; break;
            case pageView:            endpoint = "pageView"; break;
            case device:                endpoint = "device"; break;
            case player:               endpoint = "custom_player_name"; break;
            case sendGoogle:              endpoint = "google"; break;
            case playerScore:               endpoint = "score"; break;
            case synchronizePlayerScore:            endpoint = "get_scores_bombs"; break;
            case bombs:               endpoint = "bombs"; break;
        }
        return endpoint;
    }
}
