/*
 * Holds the sync media channel's request to create a timeline for a publication, and the response
 * that returns the new timeline's id.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.fasterxml.jackson.core.JsonGenerator
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeBridgeRequest

sealed class SyncMediaOutgoingRequest(messageType: String, responseType: Class<out NativeBridgeMessage>) :
    NativeBridgeRequest(messageType, responseType) {

    /**
     * Only the publication id is sent, after the type field.
     */
    class CreateSyncMediaTimeline(val publicationId: Int) :
        SyncMediaOutgoingRequest("CreateSyncMediaTimeline", SyncMediaIncomingResponse.CreateSyncMediaTimeline::class.java) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("publicationId", publicationId)
        }
    }
}

sealed class SyncMediaIncomingResponse(messageType: String) : NativeBridgeMessage(messageType) {
    /**
     * Carries only the id of the new timeline.
     */
    class CreateSyncMediaTimeline(val timelineId: Int) : SyncMediaIncomingResponse("CreateSyncMediaTimelineResponse")
}
