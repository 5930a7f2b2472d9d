/*
 * Builds an AgentProfile from an AgentResponse, copying fields and deriving a short name and an
 * avatar color.
 */
package com.synevik.library

internal class AgentMapper {
    suspend fun toAgent(agent: AgentResponse): AgentProfile = AgentProfile().also {
        it.setId(agent.id)
        it.setName(agent.name)
        it.setShortName(it.getName().getInitials())
        it.setAvatar(StringTruncator.truncate(0, agent.avatarUrl))
        it.setTelegramBotUsername(agent.telegramBotUsername)
        it.setTelegramUsername(agent.telegramUsername)
        it.setGeneratedName(agent.generatedName)
        // Example: id 25 gives 25 % 12 = 1, which picks colorAt(1).
        it.setAvatarColor(AgentProfile.colorAt(agent.id % 12))
        it.setCountryName(agent.countryName)
    }
}
