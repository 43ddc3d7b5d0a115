/*
 * An interface with no members, so it declares no Retrofit calls.
 */
package com.obteria.com.vanek_core.infrastructure

interface ProgramService
