package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.List;

/**
 * Callback interface for Arena Push operations. Each operation reports either a Succeed or a Fail
 * method, passing the BDArenaPush instance that made the request.
 */
public interface BDArenaPushListener {
	
	/**
	 * Chiamato in caso di registrazione del dispositivo al servizio Arena Push avvenuta con successo
	 * @param arenaPush
	 * @param pushToken
	 */
	public void arenaPushRegisterDeviceDidSucceed(BDArenaPush arenaPush, String pushToken);
	
	/**
	 * Chiamato in caso di fallimento della registrazione del dispositivo al servizio Arena Push
	 * @param arenaPush
	 * @param pushToken
	 * @param error
	 */
	public void arenaPushRegisterDeviceTokenDidFail(BDArenaPush arenaPush, String pushToken, BDArenaError error);
	
	/**
	 * Chiamato al successo dell'iscrizione al canale
	 * @param arenaPush
	 * @param pushChannel
	 * @param alreadySubscribed
	 */
	public void arenaPushSubscriptionToChannelDidSucceed(BDArenaPush arenaPush, String pushChannel, boolean alreadySubscribed);
	
	/**
	 * Chiamato al fallimento dell'iscrizione al canale
	 * @param arenaPush
	 * @param pushChannel
	 * @param error
	 */
	public void arenaPushSubscriptionToChannelDidFail(BDArenaPush arenaPush, String pushChannel, BDArenaError error);
	
	/**
	 * Chiamato al successo della disiscrizione dal canale
	 * @param arenaPush
	 * @param pushChannel
	 * @param foundInChannel
	 */
	public void arenaPushUnsubscriptionToChannelDidSucceed(BDArenaPush arenaPush, String pushChannel, boolean foundInChannel);
	
	/**
	 * Chiamato al fallimento della disiscrizione dal canale
	 * @param arenaPush
	 * @param pushChannel
	 * @param error
	 */
	public void arenaPushUnsubscriptionToChannelDidFail(BDArenaPush arenaPush, String pushChannel, BDArenaError error);
	
	/**
	 * Chiamato al successo del caricamento delle iscrizioni al canale da parte del daemon
	 * @param arenaPush
	 * @param pushChannels
	 */
	public void arenaPushGetSubcriptionsDidSucceed(BDArenaPush arenaPush, List<String> pushChannels);
	
	/**
	 * Chiamato in caso del fallimento del caricamento delle iscrizioni al canale da parte del daemon
	 * @param arenaPush
	 * @param error
	 */
	public void arenaPushGetSubcriptionsDidFail(BDArenaPush arenaPush, BDArenaError error);
	
	/**
	 * Chiamato al successo dell'invio di una push al canale da parte del daemon
	 * @param arenaPush
	 * @param pushIdentifier
	 * @param pushChannel
	 */
	public void arenaPushSendPushToChannelDidSucceed(BDArenaPush arenaPush, String pushIdentifier, String pushChannel);
	
	/**
	 * Chiamato in caso del fallimento dell'invio di una push al canale da parte del daemon
	 * @param arenaPush
	 * @param pushIdentifier
	 * @param pushChannel
	 * @param error
	 */
	public void arenaPushSendPushToChannelDidFail(BDArenaPush arenaPush, String pushIdentifier, String pushChannel, BDArenaError error);
	
	/**
	 * Chiamato al successo dell'invio di una push al dispositivo da parte del daemon
	 * @param arenaPush
	 * @param pushIdentifier
	 * @param targetPlayerAuid
	 */
	public void arenaPushSendPushDidSucceed(BDArenaPush arenaPush, String pushIdentifier, int targetPlayerAuid);
	
	/**
	 * Chiamato in caso del fallimento dell'invio di una push al dispositivo da parte del daemon
	 * @param arenaPush
	 * @param pushIdentifier
	 * @param targetPlayerAuid
	 * @param error
	 */
	public void arenaPushSendPushDidFail(BDArenaPush arenaPush, String pushIdentifier, int targetPlayerAuid, BDArenaError error);
}
