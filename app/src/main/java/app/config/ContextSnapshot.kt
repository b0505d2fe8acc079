package app.config

/**
 * What ContextHolder.getContext hands out; it has nothing to hand out, so no snapshot is ever made.
 */
interface ContextSnapshot
