package com.synevik.library

internal class AgentMapper {
    suspend fun toAgent(agent: AgentResponse): AgentProfile = AgentProfile().also {
        it.serverId = agent.id
        it.name = agent.name
        // Initials are read from it.name, so name must be assigned before this line.
        it.shortName = StringResolver.getInitials(it.name)
        it.avatar = StringTruncator.truncate(0, agent.avatarUrl)
        it.telegramBotUsername = agent.telegramBotUsername
        it.telegramUsername = agent.telegramUsername
        it.generatedName = agent.generatedName
        // The colour is derived from the server id, not the name.
        it.avatarColor = AgentProfile.fromId(agent.id)
        it.countryName = agent.countryName
    }
}
