/*
 * Spring component that hands trace-carrying events to the context's ApplicationEventPublisher, so
 * matching listeners, including the async ones, receive them.
 */
package com.evsafen.idss.ims.common.event;

import javax.annotation.Resource;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
public class CommonEventPublisher {
    @Resource
    private ApplicationEventPublisher applicationEventPublisher;

    public <T extends AbstractApplicationEvent> void publish(T event){
        applicationEventPublisher.publishEvent(event);
    }
}
