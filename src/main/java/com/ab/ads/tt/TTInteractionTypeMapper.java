/*
 * Gives the same mapping a second name; map only calls TTAdUtils.toAdInteractType.
 */
package com.ab.ads.tt;

import com.ab.ads.abadinterface.enums.AdInteractType;

public class TTInteractionTypeMapper {

    public static AdInteractType map(int interactionType) {
        return TTAdUtils.toAdInteractType(interactionType);
    }
}
