/**
 * States: 0 load slots, 1 set up screen, 2 wait for cursor, 3 menu, 4 sub-screen, 5 item-2 screen,
 * 6 leave.
 */
public final class GameFlowController implements Scene
{
    private int state;
    private boolean resumeFlag;
    private int nextState;

    public final void update(boolean touch)
    {
        // navigator 처리 중이면 대기
        if (AppContext.navigator.isLoading())
        {
            // While the navigator is busy nothing runs, not even the refresh at the end.
            return;
        }

        // Cases 0 and 1 have no break, so one update runs 0, 1 and the first check of 2.
        switch (this.state)
        {
            case 0:
            {
                // 리소스 슬롯 적재
                RenderPipeline assets = AppContext.statusScreen;
                System.gc();
                // Source slots 0–47, 48–50 and 51–54 each go into their own tracker starting at
                // index 0.
                assets.spriteLayer.copyRange(0, assets.palette, 0, 48);
                assets.tileLayer.copyRange(0, assets.palette, 48, 3);
                assets.screenLayer.copyRange(0, assets.palette, 51, 4);
                AppContext.battleScreen.prepare();
                AppContext.mapScreen.prepare();
                this.state = 1;
            }
            case 1:
            {
                // 화면 요소 초기화
                AppContext.battleScreen.background.play();
                AppContext.inputHandler.queueGroup(6);
                AppContext.battleScreen.sprites.resetLength();

                // 메뉴 스프라이트를 현재 선택으로 설정
                StageBuffer disp = AppContext.battleScreen.hud;
                disp.buffer.setIndex(7);
                // The menu sprite shows the current selection as its frame.
                disp.buffer.setFrame(
                    AppContext.viewport.mode);
                disp.buffer.active = false;
                this.state = 2;
            }
            case 2:
            {
                boolean cursorDone =
                    AppContext.battleScreen.background.isDone();
                if (cursorDone)
                {
                    // 복귀 대상이 있으면 해당 화면으로
                    if (this.nextState != 0)
                    {
                        AppContext.audioPlayer.play(
                            this.nextState, false);
                        this.state = 4;
                        AppContext.connection.setMessage(
                            SaveManager.currentSaveKey(), "\u623B\u308B");
                        break;
                    }

                    AppContext.audioPlayer.play(0, true);
                    this.state = 3;
                    AppContext.connection.setMessage(
                        SaveManager.currentSaveKey(),
                        "\uFF80\uFF72\uFF84\uFF99");
                }
                break;
            }
            case 3:
            {
                // 메뉴 선택 대기
                if (AppContext.audioPlayer.isDone())
                {
                    // 취소되면 종료 처리
                    if (AppContext.audioPlayer.pending)
                    {
                        // Cancelling the menu sets resumeFlag, which makes state 6 load (1, 3).
                        this.resumeFlag = true;
                        AppContext.battleScreen.background.finish();
                        this.state = 6;
                        break;
                    }

                    // 선택된 메뉴 항목 실행
                    switch (AppContext.viewport.mode)
                    {
                        case 0:
                        case 1:
                        {
                            this.state = 4;
                            // Selection 0 plays id 1 and selection 1 plays id 2.
                            AppContext.audioPlayer.play(
                                1
                                    + AppContext.viewport.mode,
                                true);

                            AppContext.connection.setMessage(
                                SaveManager.currentSaveKey(),
                                "\u623B\u308B");

                            break;
                        }
                        case 2:
                        {
                            // Unlike the other messages, this one is sent with an empty key.
                            AppContext.connection.setMessage(
                                "", "\u623B\u308B");
                            this.state = 5;
                            AppContext.audioPlayer.play(3, true);

                            break;
                        }
                        case 3:
                        {
                            // State stays 3 here, so the menu keeps waiting after the load
                            // request.
                            AppContext.loader.notifyChanged(2, 8);
                            break;
                        }
                        case 4:
                        {
                            // 외부 URL 열기
                            AppContext.soundPlayer.launchUrl(
                                AppContext.serverUrls[1]);
                            // State stays 3 and the menu is played again after opening the URL.
                            AppContext.audioPlayer.play(
                                0, false);

                            break;
                        }
                        default:
                        {
                            AppContext.connection.setMessage(
                                "", "");
                            // Unknown selections leave through state 6 without resumeFlag.
                            AppContext.battleScreen.background.finish();
                            this.state = 6;

                            break;
                        }
                    }
                }
                break;
            }
            case 4:
            {
                // 하위 화면 입력 대기
                if (AppContext.audioPlayer.isDone())
                {
                    // Stopping the sub-screen returns to the menu instead of leaving.
                    if (AppContext.audioPlayer.pending)
                    {
                        // 메뉴로 돌아가기
                        this.state = 3;
                        AppContext.audioPlayer.play(0, false);
                        AppContext.connection.setMessage(
                            SaveManager.currentSaveKey(),
                            "\uFF80\uFF72\uFF84\uFF99");
                        break;
                    }

                    AppContext.battleScreen.background.finish();
                    this.state = 6;
                }
                break;
            }
            case 5:
            {
                if (AppContext.audioPlayer.isDone())
                {
                    // After the item-2 screen ends, vibration stops and account info is reset
                    // before returning to the menu.
                    AppContext.dataScreen.stopVibration();
                    this.state = 3;
                    AppContext.audioPlayer.play(0, false);
                    AppContext.accountInfo.save();
                    AppContext.connection.setMessage(
                        SaveManager.currentSaveKey(),
                        "\uFF80\uFF72\uFF84\uFF99");
                }
                break;
            }
            case 6:
            {
                // Waits for the indicator before choosing what to load.
                if (AppContext.battleScreen.background.isDone())
                {
                    // 선택 결과에 따라 다음 화면 로드
                    if (this.resumeFlag)
                    {
                        AppContext.loader.notifyChanged(1, 3);
                    }
                    else if (AppContext.isPaused
                        && AppContext.viewport.mode == 1
                        && Tables.lockedRows2[
                            AppContext.viewport.stage])
                    {
                        // Only when paused, selection is 1 and lockedRows2 is set for the current
                        // column.
                        AppContext.loader.notifyChanged(2, 7);
                        AppContext.lastKey = 1;
                    }
                    else
                    {
                        GameLogic.resetCounter(
                            AppContext.viewport);

                        AppContext.viewport.level =
                            SequenceTables.lookupAdd(
                                AppContext.viewport
                                    .mode,
                                AppContext.viewport.stage);

                        // 프레임 인덱스 = 34 + pattern
                        int baseFrame =
                            34 + AppContext.viewport.level;
                        AppContext.viewport.frame = baseFrame;

                        // pattern 16이면 프레임 인덱스 51 사용
                        if (AppContext.isPaused
                            && AppContext.viewport.level
                                == 16)
                        {
                            AppContext.viewport.frame = 51;
                        }

                        AppContext.viewport.offsetC = 0;
                        AppContext.viewport.offsetB = 0;
                        AppContext.viewport.offsetA = 0;

                        AppContext.loader.notifyChanged(2, 5);
                    }

                    // Runs after whichever of the three loads was chosen.
                    AppContext.inputHandler
                        .phraseBank.clear();
                }
                break;
            }
            default:
            {
                break;
            }
        }

        // Runs on every update the busy check lets through, whatever the state.
        AppContext.battleScreen.updateAll();
        AppContext.mapScreen.updateAll();
    }

    public final void onEnter()
    {
        AppContext.statusScreen.render(
            AppContext.navigator);

        AppContext.navigator.reset();

        this.state = 0;
        this.resumeFlag = false;
        this.nextState = 0;

        // The menu always starts on the first item when entering.
        AppContext.viewport.mode = 0;
    }

    public final void onExit()
    {
        AppContext.statusScreen.clearCaches();
    }

    public final void draw(boolean touch)
    {
        // 적재 중이면 검정 배경만
        if (this.state <= 1)
        {
            Renderer.fillRect(0, 0, 0, 240, 240);
        }
        else
        {
            DrawContext ctx = AppContext.scenes[0];
            AppContext.battleScreen.drawAll(ctx);
            AppContext.mapScreen.drawAll(ctx);
        }
    }

    public final void onPause()
    {
        // Only selections 0 and 1 drop caches, which onResume reloads by restarting at state 0.
        if (AppContext.viewport.mode == 1
            || AppContext.viewport.mode == 0)
        {
            AppContext.statusScreen.clearCaches();
        }
    }

    public final void onResume()
    {
        // Selection 1 resumes with nextState 2 and selection 0 with nextState 1; both restart at
        // state 0 to reload. Any other selection goes straight back to the menu.
        if (AppContext.viewport.mode == 1)
        {
            AppContext.statusScreen.render(
                AppContext.navigator);

            AppContext.navigator.reset();
            this.nextState = 2;
            this.state = 0;
        }
        else if (AppContext.viewport.mode == 0)
        {
            AppContext.statusScreen.render(
                AppContext.navigator);

            AppContext.navigator.reset();
            this.nextState = 1;
            this.state = 0;
        }
        else
        {
            AppContext.audioPlayer.play(0, false);
            this.state = 3;
            this.nextState = 0;
            AppContext.connection.setMessage(
                SaveManager.currentSaveKey(), "\uFF80\uFF72\uFF84\uFF99");
        }

        // Queued in every branch.
        AppContext.inputHandler.queueGroup(6);
    }
}
